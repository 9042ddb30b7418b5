/*
 * Loads host sets and page routes from the uris XML resource into two maps when init builds the
 * singleton. The static methods then read those maps under gLock to build API, flux and page
 * addresses. init must run first, because every static builder dereferences gUriExport. Host
 * lookups go through getValidHost, which returns "prod", so that entry must exist in the XML. Page
 * routes resolve to a bundled asset path or to the page host, with query arguments filled in from
 * an ArgProvider.
 */
package cn.ralnodor.footballD.remote;

import android.content.Context;
import android.content.res.XmlResourceParser;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.util.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class UriRouter {
    /**
     * Every static method holds this monitor, so a replacement from init and reads of the maps do
     * not interleave.
     */
    private static final Object gLock = new Object();
    
    /**
     * Null until init runs; any static builder called before that throws NullPointerException.
     */
    private static UriRouter gUriExport = null;

    /**
     * In a page item's text, the backtick separates the path from the names of its query
     * arguments.
     */
    private final String ARGS_SEPARATOR = "`";

    private String mSelectedHost = "prod";

    /**
     * One host set, read from an item under hosts and keyed by that item's name attribute.
     */
    private class HostConfig {
        public String name;
        public String showName;
        public String apiHost;
        public String fluxHost;
        public String pageHost;
    }

    /**
     * One page route, read from an item under pages. A host attribute of "assets" selects bundled
     * assets, and any other value selects the page host.
     */
    private class PageUri {
        public String name;
        public String host;
        public String path;
        public String[] args;
    }

    private Map<String, HostConfig> mHostUriMap = null;
    private Map<String, PageUri> mPageUriMap = null;

    public static void init(Context context) {
        synchronized (gLock) {
            gUriExport = new UriRouter(context);
        }
    }

    public String getValidHost() {
        return "prod";
    }

    /**
     * Joins host and path with no separator. Example: apiHost "H/" and subPath "user/login" give
     * "H/user/login".
     */
    public static String buildApiUrl(String subPath) {
        synchronized (gLock) {
            return gUriExport.mHostUriMap.get(gUriExport.getValidHost()).apiHost +
                    subPath;
        }
    }
    
    public static String buildFluxUrl(String subPath) {
    	synchronized (gLock) {
            return gUriExport.mHostUriMap.get(gUriExport.getValidHost()).fluxHost +
                    subPath;
        }
    }
    
    public static String getPageHost() {
        synchronized (gLock) {
        	return gUriExport.mHostUriMap.get(gUriExport.getValidHost()).pageHost;
        }
    }
    
    public static void setSelectedHost(String selectedHost) {
        synchronized (gLock) {
        	gUriExport.mSelectedHost = selectedHost;
        }
    }
    
    /**
     * Names beginning with "file" are returned unchanged. Other names are looked up in the page
     * map, and an unknown name is logged and yields null. Example: stored text "/match`id`uid"
     * with a provider returning 7 and 3 gives pageHost + "/match?id=7&uid=3". Values are appended
     * exactly as the provider returns them, so it must supply them already encoded.
     */
    public static String getPageUrl(ArgProvider provider, String page) {
        synchronized (gLock) {
            String tmpUrl = null;
            if (!page.startsWith("file")) {
                PageUri uri = gUriExport.mPageUriMap.get(page);
                if (uri == null) {
                    Logger.logInfo("xml not found init-uri("+page+") in uri build map");
                } else {
                    StringBuilder sb = new StringBuilder();
                    if ("assets".equals(uri.host)) {
                        sb.append("file:///android_asset");
                    } else {
                        sb.append(gUriExport.mHostUriMap.get(gUriExport.getValidHost()).pageHost);
                    }
                    sb.append(uri.path);
                    if (uri.args != null) {
                        int count = uri.args.length;
                        for (int i=0; i<count; i++) {
                            // "?" goes before the first argument only, and "&" goes between
                            // arguments, never after the last one.
                            if (i == 0) {
                                sb.append("?");
                            }
                            sb.append(uri.args[i]);
                            sb.append("=");
                            sb.append(provider.getArgValue(uri.args[i]));
                            if (count-1 != i ) {
                                sb.append("&");
                            }
                        }
                    }
                    Logger.logDebug("the page address is--------------------> : " + sb.toString());
                    tmpUrl = sb.toString();
                }
            } else {
            	tmpUrl = page;
            }

            return tmpUrl;
        }
    }
    

    /**
     * Walks the XML once with a pull parser and fills both maps. An item's object is built at its
     * start tag, filled by the text events in between, and stored at its end tag.
     */
    public UriRouter(Context context) {
        if (mHostUriMap == null || mPageUriMap == null) {
            mHostUriMap = new HashMap<String, HostConfig>();
            mPageUriMap = new HashMap<String, PageUri>();

            Logger.logVerbose("parsing uris xml start");
            XmlResourceParser parser = context.getResources().getXml(R.xml.uris);
            try {
                // 0 before any section, 1 inside hosts and 2 inside pages; item tags read this to
                // decide what to build.
                int rootSection = 0;
                // Records which element's text comes next: 1 is the item itself, 2 to 5 are
                // show-name, api-host, flux-host and page-host.
                int textType = 0;
                HostConfig tmpHost = null;
                PageUri tmpUri = null;
                int eventType = parser.getEventType();
                String xmlText = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                        {
                           break;
                        }
                        case XmlPullParser.START_TAG:
                        {
                            String tagName = parser.getName();
                            if (tagName.equals("hosts")) {
                                rootSection = 1;
                            } else if (tagName.equals("item")) {
                                String name = parser.getAttributeValue(null, "name");
                                switch (rootSection) {
                                    case 1:
                                        tmpHost = new HostConfig();
                                        tmpHost.name = name;
                                        break;
                                    case 2:
                                        tmpUri = new PageUri();
                                        tmpUri.name = name;
                                        tmpUri.host = parser.getAttributeValue(null, "host");
                                        break;
                                }
                                // In the pages section, the item's own text is the path plus
                                // arguments, so textType 1 routes that text to the page object.
                                textType = 1;
                            } else if (tagName.equals("show-name")) {
                                textType = 2;
                            } else if (tagName.equals("api-host")) {
                                textType = 3;
                            } else if (tagName.equals("flux-host")) {
                            	textType = 4;
                            } else if (tagName.equals("page-host")) {
                                textType = 5;
                            }else if (tagName.equals("pages")) {
                                rootSection = 2;
                            }
                            break;
                        }
                        case XmlPullParser.END_TAG:
                        {
                            String tagName = parser.getName();
                            if (tagName.equals("item")) {
                                switch (rootSection) {
                                    case 1:
                                        // Keyed by the name attribute, so a later item with the
                                        // same name replaces the earlier one.
                                        mHostUriMap.put(tmpHost.name, tmpHost);
                                        break;
                                    case 2:
                                        mPageUriMap.put(tmpUri.name, tmpUri);
                                        break;
                                }
                            }
                            break;
                        }
                        case XmlPullParser.TEXT:
                        {
                            // Text is trimmed, so surrounding whitespace in the XML never reaches
                            // a host or path.
                            xmlText = parser.getText();
                            if (xmlText != null) {
                                xmlText = xmlText.trim();
                            }
                            if (rootSection == 1) {
                                switch (textType) {
                                    case 2:
                                        tmpHost.showName = xmlText;
                                        break;
                                    case 3:
                                        tmpHost.apiHost = xmlText;
                                        break;
                                    case 4:
                                    	tmpHost.fluxHost = xmlText;
                                    	break;
                                    case 5:
                                        tmpHost.pageHost = xmlText;
                                        break;
                                }
                            } else if (rootSection == 2) {
                                if (textType == 1 && xmlText != null) {
                                    // Example: "/match`id`uid" splits into path "/match" and args
                                    // {"id", "uid"}. Text with no backtick leaves args null, so no
                                    // query string is added.
                                    String[] lines = xmlText.split(ARGS_SEPARATOR);
                                    tmpUri.path = lines[0];
                                    if (lines.length > 1) {
                                        tmpUri.args = new String[lines.length-1];
                                        System.arraycopy(lines, 1, tmpUri.args, 0, lines.length-1);
                                    }
                                }
                            }
                            break;
                        }
                    }
                    eventType = parser.next();
                }
                Logger.logVerbose("parsing uris xml end");
            } catch (Exception e) {
                Logger.logError("parse uris xml error:" + e.getMessage());
            }
        }
    }
}
