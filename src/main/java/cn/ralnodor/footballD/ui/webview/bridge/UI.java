/*
 * Static helpers that let script code inside the app's WebViews drive native UI: toasts and
 * dialogs, scrolling and text selection in ScrollableWebView, navigation to other pages, and
 * registering JsCallback objects that host activities call back later. Each method takes the
 * calling WebView first and works mainly through view.getContext(), which is the host activity;
 * most methods check its concrete type and act only for the matching page, doing nothing
 * otherwise. Navigation is delegated to PageNavigator. Callbacks meant to be stored are marked
 * permanent before handing over, so the host can apply them more than once.
 */
package cn.ralnodor.footballD.ui.webview.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import cn.pedant.SafeWebViewBridge.JsCallback;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.dialog.ConfirmDialog;
import cn.ralnodor.footballD.ui.page.ChannelDetailActivity;
import cn.ralnodor.footballD.ui.page.ChannelFollowPage;
import cn.ralnodor.footballD.ui.page.ChannelsPage;
import cn.ralnodor.footballD.ui.page.ColumnCommentPage;
import cn.ralnodor.footballD.ui.page.CreateChannelPage;
import cn.ralnodor.footballD.ui.page.HomeActivity;
import cn.ralnodor.footballD.ui.page.LiveChannelDetailPage;
import cn.ralnodor.footballD.ui.page.PropertyPage;
import cn.ralnodor.footballD.ui.page.SpecCommentPage;
import cn.ralnodor.footballD.ui.page.SpecialSharePage;
import cn.ralnodor.footballD.ui.page.TopicDetailPage;
import cn.ralnodor.footballD.ui.page.UserFollowPage;
import cn.ralnodor.footballD.ui.page.UserHomePage2;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.webview.ScrollableWebView;
import cn.ralnodor.footballD.ui.widget.floatvideo.FloatVideoWindow;

public class UI {
	
	public static void toast(final WebView view, final String msg) {
		Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * length is passed straight to Toast, so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public static void toast(final WebView view, final String msg, int length) {
		Toast.makeText(view.getContext(), msg, length).show();
	}
	
	public static void alert(final WebView view, final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(view.getContext().getString(R.string.dialog_title_tip));
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		// Not cancelable, so the OK button is the only way to close the dialog.
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}
	
	/**
	 * Shows a non-cancelable ConfirmDialog and reports the choice to the script through callback:
	 * true for confirm, false for cancel; an exception from apply is caught and ignored, so the
	 * click handler never throws.
	 */
	public static void confirm(final WebView view, String confirmTitle,
			String confirmTxt, final JsCallback callback) {
		new ConfirmDialog(view.getContext(), false)
				.setTitleText(confirmTitle).setContentText(confirmTxt)
				.setConfirmListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							callback.apply(new Object[] { true });
						} catch (Exception e) {
						}
					}
				}).setCancelListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							callback.apply(new Object[] { false });
						} catch (Exception e) {
						}
					}
				}).show();
	}
	
	public static void setOnScrollBottomListener(final WebView view, int scrollAcceptTop, final JsCallback callback) {
		// Marked permanent because the scroll view keeps it and may fire it on every scroll to the
		// bottom; the cast throws ClassCastException if the view is not a ScrollableWebView.
		callback.setPermanent(true);
		((ScrollableWebView)view).setOnScrollBottomListener(scrollAcceptTop, callback);
	}

	public static boolean existVerticalScrollbar(final WebView view) {
		return ((ScrollableWebView)view).hasVerticalScrollbar();
	}
	
	/**
	 * Builds a deep-link Intent by appending uniKey to a fixed URI; returns true only if
	 * startActivity did not throw, and on failure shows the join_qtroop_failed toast and returns
	 * false.
	 */
	public static boolean fastJoinQQGroup(final WebView view, String uniKey) {
		boolean ret = false;
		Context context = view.getContext();
		Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + uniKey));
        try {
        	context.startActivity(intent);
        	ret = true;
        } catch (Exception e) {
        	Toast.makeText(context, context.getString(R.string.join_qtroop_failed), Toast.LENGTH_SHORT).show();
        }
		return ret;
	}

	public static void enableLongPressSelection(final WebView view, JsCallback onWebViewTouchEvent,
			JsCallback onLongClick, JsCallback onSelectionCancel, JsCallback onSelectChanged, JsCallback onCreateActionMode) {
		// All five callbacks are kept by the view and fired repeatedly during touch and selection,
		// so each must be permanent.
		onWebViewTouchEvent.setPermanent(true);
		onLongClick.setPermanent(true);
		onSelectionCancel.setPermanent(true);
		onSelectChanged.setPermanent(true);
		onCreateActionMode.setPermanent(true);
		((ScrollableWebView)view).enableLongPressSelection(onWebViewTouchEvent, onLongClick, onSelectionCancel, onSelectChanged, onCreateActionMode);
	}

	public static void setContentWidth(final WebView view, int standWidth) throws Exception {
		// Throws with a readable message when the view has no selection support, so the script
		// sees an error instead of a NullPointerException.
		if (((ScrollableWebView)view).getSelectionSupport() == null)
			throw new Exception("setContentWidth not support at this page");
		((ScrollableWebView)view).getSelectionSupport().setContentWidth(standWidth);
	}
	
	public static void selectionChanged(final WebView view, String currentTxt, String fullTxt, boolean isTxtImgMix) throws Exception {
		if (((ScrollableWebView)view).getSelectionSupport() == null)
			throw new Exception("selectionChanged not support at this page");
		((ScrollableWebView)view).getSelectionSupport().showSelection(currentTxt, fullTxt, isTxtImgMix);
	}
	
	public static void reloadPage(final WebView view) {
		((ScrollableWebView)view).reload();
	}
	
	public static void showErrorPage(final WebView view, int webviewErrorId) {
		((ScrollableWebView)view).showErrorPage(webviewErrorId);
	}
	
	//页面控制
	public static boolean confirmLogin(final WebView view) {
		// Returns checkLoginGate's result as is; the comment and share methods below go ahead only
		// when that call returns false.
		return PageNavigator.checkLoginGate(view.getContext(), false);
	}
	
	public static void go2ChannelDetailPage(final WebView view, String channel_id, int channel_type, int isLive) {
		// Only the value 3 opens the live channel detail page; any other value opens the normal
		// one. Integer.parseInt throws NumberFormatException for a non-numeric channel_id, e.g.
		// "12a".
		if (isLive == 3) {
			PageNavigator.openLiveChannelDetailDefault(view.getContext(), "", Integer.parseInt(channel_id), channel_type);
		} else {
			PageNavigator.openChannelDetailDefault(view.getContext(), "", Integer.parseInt(channel_id), channel_type);
		}
	}
	
	/**
	 * Same routing as the four-argument overload; discussionCount plays no part in it.
	 */
	@Deprecated
	public static void go2ChannelDetailPage(final WebView view, String channel_id, int channel_type, int isLive, int discussionCount) {
		if (isLive == 3) {
			PageNavigator.openLiveChannelDetailDefault(view.getContext(), "", Integer.parseInt(channel_id), channel_type);
		} else {
			PageNavigator.openChannelDetailDefault(view.getContext(), "", Integer.parseInt(channel_id), channel_type);
		}
	}
	
	public static void go2WebAppPage(final WebView view, String url, String title) {
		PageNavigator.openWebAppDefault(view.getContext(), title, url);
	}
	
	/**
	 * Hands the URL to any app handling ACTION_VIEW; unlike fastJoinQQGroup, an exception from
	 * startActivity is not caught here.
	 */
	public static void openThirdBrowser(final WebView view, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		view.getContext().startActivity(intent);
	}
	
	/**
	 * The three overloads select the report target by argument count: channel with report_type
	 * only, topic with topic_id, comment with topic_id and user_id.
	 */
	public static void go2ReportPage(final WebView view, int report_type) {
		PageNavigator.openReportChannel(view.getContext(), report_type);
	}
	
	public static void go2ReportPage(final WebView view, int report_type, long topic_id) {
		PageNavigator.openReportTopic(view.getContext(), topic_id, report_type);
	}
	
	public static void go2ReportPage(final WebView view, int report_type, long topic_id, long user_id) {
		PageNavigator.openReportComment(view.getContext(), topic_id, report_type, user_id);
	}
	
	public static void go2CommentPage(final WebView view, final String replyHint, final long pid,
			final int purpose, final long use_fid) {
        if (!PageNavigator.checkLoginGate(view.getContext(), false)) {
            // A live channel page shows its own comment dialog in place instead of opening a new
            // page.
            if (view.getContext() instanceof LiveChannelDetailPage) {
                String pageTag = view.getContext().getClass().getSimpleName();
                ((LiveChannelDetailPage) view.getContext()).showCommentDialog(replyHint, purpose, pid, use_fid, pageTag);
            } else {
                // pageTag stays empty unless the host is one of the listed activities, in which
                // case it is that class's simple name, e.g. "TopicDetailPage" when called from a
                // topic detail page.
                String pageTag = "";
                if (view.getContext() instanceof ChannelDetailActivity) {
                    pageTag = view.getContext().getClass().getSimpleName();
                } else if (view.getContext() instanceof HomeActivity) {
                    pageTag = view.getContext().getClass().getSimpleName();
                } else if (view.getContext() instanceof ColumnCommentPage) {
                    pageTag = view.getContext().getClass().getSimpleName();
                } else if (view.getContext() instanceof UserHomePage2){
                    pageTag = view.getContext().getClass().getSimpleName();
                } else if (view.getContext() instanceof TopicDetailPage) {
                    pageTag = view.getContext().getClass().getSimpleName();
                }
                PageNavigator.openCommentWithNickname(view.getContext(), replyHint, pid, purpose, use_fid, pageTag);
            }
        }
	}
	
	public static void go2SpecCommentPage(final WebView view, final String replyHint, final long columnId, final long sec_comment_id) {
		if (!PageNavigator.checkLoginGate(view.getContext(), false)) {
			// Same tagging rule as go2CommentPage, for the three hosts that can reply to
			// special-column comments; any other host passes an empty tag.
			String pageTag = "";
			if (view.getContext() instanceof HomeActivity) {
				pageTag = view.getContext().getClass().getSimpleName();
			} else if (view.getContext() instanceof SpecCommentPage) {
				pageTag = view.getContext().getClass().getSimpleName();
			} else if (view.getContext() instanceof SpecialSharePage) {
				pageTag = view.getContext().getClass().getSimpleName();
			}
			PageNavigator.openSpecialCommentReply(view.getContext(), replyHint, columnId, sec_comment_id, pageTag);
		}
	}
	 
	public static void go2TopicDetailPage(final WebView view, String tid, long pid, int totalCount) {
		// Channel detail and live channel pages open the topic themselves; any other host goes
		// through PageNavigator, which takes the arguments in the order totalCount, pid, tid.
		if (view.getContext() instanceof LiveChannelDetailPage) {
			((LiveChannelDetailPage) view.getContext()).openTopicPage(tid, pid, totalCount);
		} else if (view.getContext() instanceof ChannelDetailActivity) {
			((ChannelDetailActivity) view.getContext()).openTopic(tid, pid, totalCount);
		} else {
			PageNavigator.openTopicDetail(view.getContext(), totalCount, pid, tid);
		}
	}
	
	public static void go2SpecColumnDetailPage(final WebView view, long spec_id) {
		PageNavigator.openSpecColumnDetailDefault(view.getContext(), spec_id);
	}
	
	public static void go2AddChannelPage(final WebView view) {
		PageNavigator.openAddChannel(view.getContext(), false);
	}
	
	public static void go2BindPhonePage(final WebView view) {
		PageNavigator.openVerifyPhone(view.getContext(), 103, false);
	}
	
	public static void go2ChannelTagListPage(final WebView view, int type) {
		PageNavigator.openChannelTagList(view.getContext(), type);
	}
	
	public static void go2MyPropertyPage(final WebView view) {
		PageNavigator.openMyProperty(view.getContext());
	}
	
	public static void go2UserHomePage(final WebView view, int userId) {
		PageNavigator.openUserHome(view.getContext(), userId);
	}
	
	public static void go2ChannelIntroducePage(final WebView view, int channelId) {
		PageNavigator.openChannelIntroduceById(view.getContext(), channelId);
	}
	
	//通用注册的回调
	////选择@用户
	public static void setSelectAtResult(final WebView view, final int user_id, String user_nick) {
		// Has an effect only on UserFollowPage: page index 1 opens the chosen user's home, any
		// other index returns the nickname under "topic_at_user_name" with result code 11 and
		// finishes the page.
		if (view.getContext() instanceof UserFollowPage) {
			if (((UserFollowPage)view.getContext()).getPageIndex() == 1) {
				PageNavigator.openUserHome(view.getContext(), user_id);
			} else {
				Intent data=new Intent();
				data.putExtra("topic_at_user_name", user_nick);
				((Activity)view.getContext()).setResult(11,data);
				((Activity)view.getContext()).finish();
			}
		}
	}	
	////属性选择回调
	public static void setPropertyCallback(final WebView view, final JsCallback callback) {
		// Only a PropertyPage stores the callback; on other pages it is neither stored nor made
		// permanent.
		if (view.getContext() instanceof PropertyPage) {
			callback.setPermanent(true);
			((PropertyPage) view.getContext()).setPropertyCallback(callback);
		}
	}
	
	public static void getSelectedProperty(final WebView view, int cityId, String city, int schoolId, 
			String school, int gradeId, String grade) {
		// Forwards the chosen city, school and grade ids and names to the PropertyPage; does
		// nothing on other hosts.
		if (view.getContext() instanceof PropertyPage) {
			((PropertyPage) view.getContext()).onPropertySelected(cityId, city, schoolId, school, gradeId, grade);
		}
	}
	
	////评论
	public static void setCommentCallback(final WebView view, final JsCallback callback) {
		// These checks are separate ifs, not else-if, so a host matching more than one type
		// registers the callback with each; on HomeActivity it goes through notifyItemSelected
		// rather than a setter.
		if (view.getContext() instanceof HomeActivity) {
			callback.setPermanent(true);
			((HomeActivity) view.getContext()).notifyItemSelected(callback);
		}
		
		if (view.getContext() instanceof ChannelDetailActivity) {
			callback.setPermanent(true);
			((ChannelDetailActivity) view.getContext()).setCommentCallback(callback);
		}
		
		if (view.getContext() instanceof LiveChannelDetailPage) {
			callback.setPermanent(true);
			((LiveChannelDetailPage) view.getContext()).setCommentListener(callback);
		}
		
		if (view.getContext() instanceof ColumnCommentPage) {
			callback.setPermanent(true);
			((ColumnCommentPage) view.getContext()).setCommentCallback(callback);
		}
		
		if (view.getContext() instanceof UserHomePage2) {
			callback.setPermanent(true);
			((UserHomePage2) view.getContext()).setCommentSubmitter(callback);
		}
	}
	
	public static void setSpecCommentCallback(final WebView view, final JsCallback callback) {
		if (view.getContext() instanceof SpecCommentPage) {
			callback.setPermanent(true);
			((SpecCommentPage) view.getContext()).setSpecCommentCallback(callback);
		}
	}
	
	////分享
	public static void PopupShareTopicDialog(final WebView view, int purpose, long topicId, String title) {
		// Forwarded to the host's onCustomEvent with purpose, topicId and title; hosts not
		// extending BaseActivity ignore the call.
		if (!PageNavigator.checkLoginGate(view.getContext(), false)) {
			if (view.getContext() instanceof BaseActivity) {
				((BaseActivity) view.getContext()).onCustomEvent(purpose, topicId, title);
			}
		}
	}
	
	public static void PopupShareSpecialDialog(final WebView view, int columnId) {
		if (!PageNavigator.checkLoginGate(view.getContext(), false)) {
			if (view.getContext() instanceof SpecialSharePage) {
				((SpecialSharePage) view.getContext()).popupShareDialog(columnId);
			}
		}
	}
	
	public static void go2ShareEditPage(final WebView view, int type) {
		// Only ChannelFollowPage handles this; type is passed unchanged to its share method.
		if (view.getContext() instanceof ChannelFollowPage) {
			((ChannelFollowPage) view.getContext()).share(type);
		}
	}
	
	public static void hideTopicDetailPageBottom(final WebView view) throws Exception {
		// Throws instead of ignoring the call on other hosts, so the script learns the page cannot
		// hide its bottom bar.
		if (!(view.getContext() instanceof TopicDetailPage)) {
			throw new Exception("method hideTopicDetailPageBottom not support int this page.");
		}
		((TopicDetailPage) view.getContext()).hideBottom();
	}
	
	public static void preventHostViewTouchMove(final WebView view) {
		// Casts without checking, so a host that is not a BaseActivity raises ClassCastException.
		// The touch target is set only when none is set yet, so the first WebView to call keeps
		// it.
		BaseActivity activity = (BaseActivity)view.getContext();
		if (activity.getTouchTarget() == null)
			activity.setTouchTarget((ScrollableWebView)view);
	}
	
	public static void ShowNeedBindDialog(final WebView view) {
		if (view.getContext() instanceof CreateChannelPage) {
			((CreateChannelPage) view.getContext()).showNeedBindDialog();
		}
	}
	
	/**
	 * The same showProgress action is used both as a listener passed to checkGprsWithListener and
	 * as the direct path. It runs at once when that check returns false; otherwise it runs only if
	 * the activity invokes the listener.
	 */
	public static void ViewTagImgDetail(final WebView view, final String imgUrl) {
		if (view.getContext() instanceof BaseActivity) {
			if (!((BaseActivity)view.getContext()).checkGprsWithListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((BaseActivity) view.getContext())
							.showProgress(imgUrl, R.drawable.ic_launcher);
				}
			})) {
				((BaseActivity) view.getContext()).showProgress(imgUrl,
						R.drawable.ic_launcher);
			}
		}
	}
	
	/**
	 * Lets a script keep the topic count on UserHomePage2 in step after a topic is removed; other
	 * hosts ignore it.
	 */
	public static void cutDownPublishTopic(final WebView view) {
		if (view.getContext() instanceof UserHomePage2) {
			((UserHomePage2) view.getContext()).decreaseTopicCount();
		}
	}
	
	////频道选择回调
	public static void setChannelsCallback(final WebView view, final JsCallback callback) {
		// Pairs with getSelectedChannelIds: the page keeps this permanent callback, and the script
		// later pushes the selection through onChannelIdsSelected.
		if (view.getContext() instanceof ChannelsPage) {
			callback.setPermanent(true);
			((ChannelsPage) view.getContext()).setChannelsCallback(callback);
		}
	}
	
	public static void getSelectedChannelIds(final WebView view, final String tmpIds) {
		// tmpIds is passed on as the raw string; any parsing is left to ChannelsPage.
		if (view.getContext() instanceof ChannelsPage) {
			((ChannelsPage) view.getContext()).onChannelIdsSelected(tmpIds);
		}
	}
	
	/**
	 * Same deferral pattern as ViewTagImgDetail; in both paths, if a floating video window is
	 * already showing, the host asks through showFloatWindowDialog instead of opening the player
	 * directly.
	 */
	public static void openMediaPlayer(final WebView view, final String url) {
		if (view.getContext() instanceof BaseActivity) {
			if (!((BaseActivity)view.getContext()).checkGprsWithListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (FloatVideoWindow.isShowing()) {
						((BaseActivity) view.getContext()).showFloatWindowDialog(url);
					} else {
						PageNavigator.openVideoPlaying(view.getContext(), url);
					}
				}
			})) {
				if (FloatVideoWindow.isShowing()) {
					((BaseActivity) view.getContext()).showFloatWindowDialog(url);
				} else {
					PageNavigator.openVideoPlaying(view.getContext(), url);
				}
			}
		}
	}
	
	public static void setOpenShareCallback(final WebView view, final JsCallback callback) {
		// Stored only by TopicDetailPage, which may fire it each time sharing is opened, hence
		// permanent.
		if (view.getContext() instanceof TopicDetailPage) {
			callback.setPermanent(true);
			((TopicDetailPage)view.getContext()).setOpenShareCallback(callback);
		}
	}
	
	public static void setSpecCommentCount(final WebView view, final int commentCount) {
		// Pushes the script's comment count to SpecialSharePage; ignored on any other host.
		if (view.getContext() instanceof SpecialSharePage) {
			((SpecialSharePage)view.getContext()).setCommentCount(commentCount);
		}
	}
}
