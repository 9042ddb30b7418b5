/*
 * Lets the user share a topic or a special to a channel, with optional text, @-mentions, emoji and
 * a location. initContent reads the intent extras, picks the topic or special branch from
 * share_type, binds a read-only preview, starts location updates and wires the '@' watcher and the
 * keyboard-resize listener. Location fixes and network replies are posted as handler messages, and
 * handleMessage updates the location row or reports the send result. A successful send triggers a
 * share-count update, whose callbacks broadcast and finish the page. atPosition links the '@'
 * watcher to onActivityResult, and shareLocation links the location row to the send methods.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.api.ShareSpecialToChannel;
import cn.ralnodor.footballD.remote.api.ShareTopicToChannel;
import cn.ralnodor.footballD.remote.api.UpdateSpecialShareCount;
import cn.ralnodor.footballD.remote.api.UpdateTopicShareCount;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.remote.pojo.SpecialInfoPojo;
import cn.ralnodor.footballD.remote.pojo.TopicInfoPojo;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.listener.RectChangeListener;
import cn.ralnodor.footballD.ui.page.moji.FaceRelativeLayout;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.widget.ResizeLayout;
import cn.ralnodor.footballD.util.DensityUtils;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.ImageLoader;
import cn.ralnodor.footballD.util.KeyboardUtils;
import cn.ralnodor.footballD.util.Logger;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

public class ShareComposePage extends BaseActivity {
   /**
    * Source channel of a shared topic. It is read only in the topic branch and is reused for the
    * share-count update.
    */
   private int channelId;
   /**
    * Created empty in initContent and passed unchanged to both share requests.
    */
   private List atUids;
   /**
    * Index of a typed '@' waiting to be replaced by a picked name. -1 means the name goes in at
    * the cursor with nothing removed.
    */
   private int atPosition;
   private MainApp mainApp;
   private LoginUser loginUser;

   ImageView coverImage;
   EditText contentEdit;
   TextView locationText;
   ImageView locationClearIcon;
   ImageView locationIcon;
   FaceRelativeLayout faceLayout;
   ResizeLayout resizeLayout;
   RelativeLayout bottomLayout;

   /**
    * Text shown in the location row and sent with the share. It is null until the first fix, and
    * holds the failure string when the address is incomplete.
    */
   private String location;
   private int toChannelId;
   private long topicId;
   private String shareContent;
   /**
    * Decides whether location is sent. clearLocation sets it false, and each location message
    * (case 0) sets it true again.
    */
   private boolean shareLocation;
   private TopicInfoPojo topicInfo;
   private SpecialInfoPojo specialInfo;
   private long specialId;
   private String outsideLinkContent;
   private LocationClient locationClient;
   private LocationClientOption locationOption;
   /**
    * 111 selects the topic path. submit also checks 112 for the special path.
    */
   private int shareType;
   private String sharePage;
   TextView accountText;
   LinearLayout userLayout;
   TextView contentText;
   ImageView voteIcon;
   LinearLayout voteLayout;
   ImageView thumbnail;
   RelativeLayout linkLayout;
   TextView linkText;

   /**
    * Every branch reads topicInfo, so this listener is only attached from bindTopic.
    */
   View.OnClickListener clickListener = new View.OnClickListener() {
      public void onClick(View view) {
         if(view == ShareComposePage.this.userLayout || view == ShareComposePage.this.accountText) {
            PageNavigator.openUserHome(ShareComposePage.this, ShareComposePage.this.topicInfo.uid);
         } else if(view == ShareComposePage.this.thumbnail) {
            ShareComposePage.this.showProgress(ShareComposePage.this.topicInfo.imageUrl, R.drawable.ic_logo_corner);
         } else if(view == ShareComposePage.this.linkLayout) {
            PageNavigator.openWebAppDefault(ShareComposePage.this, ShareComposePage.this.outsideLinkContent, ShareComposePage.this.topicInfo.linkUrl);
         }

      }
   };

   public ShareComposePage() {
      // -1 means no target channel was passed. initContent() overwrites it from "to_channel_id"
      // with the same default.
      this.toChannelId = -1;
      this.shareContent = "";
      // -1 marks no pending '@' to delete when a name comes back.
      this.atPosition = -1;
      // Starts true so the first location fix is attached without user action.
      this.shareLocation = true;
   }

   /**
    * Calls methods on faceLayout, contentEdit and resizeLayout, so those view fields must be set
    * before it runs.
    */
   void initContent() {
      this.shareType = this.getIntArg("share_type", -1);
      this.sharePage = this.getStringArg("share_from_page");
      // Any value other than 111 takes the special branch. The matching parcelable extra must be
      // present, because its id is read at once.
      if(this.shareType == 111) {
         this.channelId = this.getIntArg("channel_id", -1);
         this.outsideLinkContent = this.getStringArg("topic_outside_link_content");
         this.topicInfo = (TopicInfoPojo)this.getIntent().getParcelableExtra("topic_info");
         this.topicId = this.topicInfo.topicId;
         this.showTopic();
      } else {
         this.specialInfo = (SpecialInfoPojo)this.getIntent().getParcelableExtra("special_info");
         this.specialId = this.specialInfo.specialId;
         this.showSpecial();
      }

      // Read after the branch, so both topic and special shares get the target channel.
      this.toChannelId = this.getIntArg("to_channel_id", -1);
      this.initLocation();
      this.faceLayout.bindEditText(this.contentEdit);
      this.atUids = new ArrayList<>();
      this.mainApp = MainApp.getInstance();
      // loginUser is set only for a logged-in session and stays null otherwise.
      if(this.mainApp.isLoggedIn()) {
         this.loginUser = this.mainApp.getLoginUser();
      }

      this.contentEdit.addTextChangedListener(new TextWatcher() {
         public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Fires only when the inserted text is exactly "@". Typing '@' at index 5 gives start
            // 5 and count 1, so atPosition becomes 5. Pasting "@bob" does not match, so the list
            // does not open.
            if(charSequence.subSequence(start, start + count).toString().equals("@")) {
               ShareComposePage.this.atPosition = start;
               Intent intent = new Intent(ShareComposePage.this, FollowListWebPage_.class);
               // Request code 15 is the one onActivityResult handles.
               ShareComposePage.this.startActivityForResult(intent, 15);
            }

         }

         public void afterTextChanged(Editable s) {
         }

         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }
      });
      this.resizeLayout.setOnResizeListener(new RectChangeListener() {
         public void onRectChanged(int left, int top, int right, int bottom) {
            // The layout shrank (soft keyboard shown): collapse the face panel
            if(top < bottom) {
               ShareComposePage.this.faceLayout.hideMoji();
               // The height change is posted, so it runs after this resize callback returns rather
               // than inside it.
               ShareComposePage.this.handler.post(new Runnable() {
                  public void run() {
                     RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ShareComposePage.this.faceLayout.getLayoutParams();
                     // A height of 0 collapses the face panel, and requestLayout on bottomLayout
                     // lets the bottom bar take the freed space.
                     layoutParams.height = 0;
                     ShareComposePage.this.faceLayout.setLayoutParams(layoutParams);
                     ShareComposePage.this.faceLayout.requestLayout();
                     ShareComposePage.this.bottomLayout.requestLayout();
                  }
               });
            }

         }
      });
   }

   private void showTopic() {
      if(this.topicInfo != null) {
         this.bindTopic(this.topicInfo);
      }

   }

   private void showSpecial() {
      if(this.specialInfo != null) {
         this.bindSpecial(this.specialInfo);
      }

   }

   /**
    * Configures repeated address-level fixes. Each fix overwrites location and sends message 0, so
    * the row follows the latest result.
    */
   private void initLocation() {
      this.locationOption = new LocationClientOption();
      this.locationOption.setOpenGps(true);
      this.locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
      this.locationOption.setCoorType("bd09ll");
      this.locationOption.setIsNeedAddress(true);
      // The scan span in milliseconds makes the client keep delivering fixes, not just one.
      this.locationOption.setScanSpan(500);
      this.locationClient = MainApp.getInstance().setupLocation(this.locationOption, new BDLocationListener() {
         public void onReceiveLocation(BDLocation location) {
            String province = location.getProvince();
            String city = location.getCity();
            String district = location.getDistrict();
            // All three parts are required. A fix with province and city but an empty district
            // yields the failure text, which handleMessage shows like a real location because it
            // is non-null.
            if(!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)) {
               ShareComposePage.this.location = location.getProvince() + location.getCity() + location.getDistrict();
            } else {
               ShareComposePage.this.location = ShareComposePage.this.getResString(R.string.state_get_location_fail);
            }

            // The view update is left to handleMessage case 0 instead of touching views here.
            ShareComposePage.this.handler.sendEmptyMessage(0);
         }
      });
      this.locationClient.start();
      this.locationClient.requestLocation();
   }

   /**
    * Stops updates while the page is hidden. startLocating is the only shown path that starts the
    * client again.
    */
   protected void onStop() {
      super.onStop();
      this.locationClient.stop();
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back is consumed only when hideMoji() returns true. Otherwise the normal back handling runs.
      if(keyCode == KeyEvent.KEYCODE_BACK && this.faceLayout.hideMoji()) {
         this.handler.post(new Runnable() {
            public void run() {
               RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ShareComposePage.this.faceLayout.getLayoutParams();
               layoutParams.height = 0;
               ShareComposePage.this.faceLayout.setLayoutParams(layoutParams);
               ShareComposePage.this.faceLayout.requestLayout();
               ShareComposePage.this.bottomLayout.requestLayout();
            }
         });
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   /**
    * Builds the topic share request from the current fields. Success posts message 6 and failure
    * posts message 7 carrying the VolleyError.
    */
   private void sendTopicShare() {
      ShareTopicToChannel api = new ShareTopicToChannel();
      api.getShareTopicToChannelParam().setChannelId(this.channelId);
      api.getShareTopicToChannelParam().setTopicId(this.topicId);
      api.getShareTopicToChannelParam().setToChannelId(this.toChannelId);
      api.getShareTopicToChannelParam().setAtUids(this.atUids);
      if(this.shareLocation) {
         api.getShareTopicToChannelParam().setLocation(this.location);
      } else {
         // An empty string, not null, is sent when the user cleared the location.
         api.getShareTopicToChannelParam().setLocation("");
      }

      api.getShareTopicToChannelParam().setShareContent(this.shareContent);
      api.send(new Response.Listener<Object>() {
         public void onResponse(Object data) {
            Message message = Message.obtain();
            message.what = 6;
            ShareComposePage.this.handler.sendMessage(message);
         }
      }, new Response.ErrorListener() {
         public void onErrorResponse(VolleyError netError) {
            Message message = Message.obtain();
            message.what = 7;
            message.obj = netError;
            ShareComposePage.this.handler.sendMessage(message);
         }
      });
   }

   /**
    * Same flow as sendTopicShare for a special, with no source channel. Replies post message 8 or
    * 9.
    */
   private void sendSpecialShare() {
      ShareSpecialToChannel api = new ShareSpecialToChannel();
      api.getShareSpecialToChannelParam().setToChannelId(this.toChannelId);
      api.getShareSpecialToChannelParam().setSpeaialId(this.specialId);
      api.getShareSpecialToChannelParam().setAtUids(this.atUids);
      if(this.shareLocation) {
         api.getShareSpecialToChannelParam().setLocation(this.location);
      } else {
         api.getShareSpecialToChannelParam().setLocation("");
      }

      api.getShareSpecialToChannelParam().setShareContent(this.shareContent);
      api.send(new Response.Listener<Object>() {
         public void onResponse(Object data) {
            Message message = Message.obtain();
            message.what = 8;
            ShareComposePage.this.handler.sendMessage(message);
         }
      }, new Response.ErrorListener() {
         public void onErrorResponse(VolleyError netError) {
            Message message = Message.obtain();
            message.what = 9;
            message.obj = netError;
            ShareComposePage.this.handler.sendMessage(message);
         }
      });
   }

   /**
    * Returns false for every message.
    */
   public boolean handleMessage(Message msg) {
      switch(msg.what) {
      case 0:
         // Skipped while no fix has arrived yet.
         if(this.location != null) {
            this.shareLocation = true;
            this.locationText.setText(this.location);
            this.locationText.setVisibility(View.VISIBLE);
            this.locationClearIcon.setVisibility(View.VISIBLE);
            this.locationIcon.setImageResource(R.drawable.ic_location_pressed);
         }
         break;
      // Topic success. The page is finished later by the updateTopicShareCount callbacks, on
      // success or error.
      case 6:
         this.showErrorCode(0, R.string.state_send_share_success);
         this.updateTopicShareCount(this.channelId, this.topicId, "channel");
         LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("local.CLOSE_PAGE_ACTION"));
         break;
      case 7:
         // A server ApiException shows its own message. Other errors show "network unavailable"
         // when there is no connection, otherwise "server is down".
         if(msg.obj instanceof ApiException) {
            this.showErrorMessage(1, ((ApiException)msg.obj).getMessage());
         } else if(!DeviceUtils.isNetworkAvailable()) {
            this.showErrorCode(1, R.string.state_network_unavailable);
         } else {
            this.showErrorCode(1, R.string.state_server_is_down);
         }
         // Loading is hidden only on failure, so the user can edit and submit again.
         this.hideLoading();
         break;
      case 8:
         this.showErrorCode(0, R.string.state_send_share_success);
         // The special id is narrowed to int because updateSpecialShareCount takes an int.
         this.updateSpecialShareCount((int)this.specialId, "channel");
         LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("local.CLOSE_PAGE_ACTION"));
         // Finishes right away, before the count update replies. That update's callbacks also call
         // finish().
         this.finish();
         break;
      case 9:
         if(msg.obj instanceof ApiException) {
            this.showErrorMessage(1, ((ApiException)msg.obj).getMessage());
         } else if(!DeviceUtils.isNetworkAvailable()) {
            this.showErrorCode(1, R.string.state_network_unavailable);
         } else {
            this.showErrorCode(1, R.string.state_server_is_down);
         }
         this.hideLoading();
      }

      return false;
   }

   /**
    * Reports the share to the server. On success it broadcasts SHARE_TOPIC_SUCCESS_ACTION tagged
    * with the page that opened this one. Both outcomes finish the page.
    */
   public void updateTopicShareCount(int channelId, long topicId, String sharePlace) {
      UpdateTopicShareCount api = new UpdateTopicShareCount();
      api.getUpdateTopicShareCountParam().setChannelId(channelId);
      api.getUpdateTopicShareCountParam().setTopicId(topicId);
      api.getUpdateTopicShareCountParam().setSharePlace(sharePlace);
      api.send(new Response.Listener<Object>() {
         public void onResponse(Object data) {
            Logger.logDebug("update topic share count success");
            Intent intent = new Intent("local.SHARE_TOPIC_SUCCESS_ACTION");
            intent.putExtra("share_from_page", ShareComposePage.this.sharePage);
            LocalBroadcastManager.getInstance(ShareComposePage.this).sendBroadcast(intent);
            ShareComposePage.this.finish();
         }
      }, new Response.ErrorListener() {
         public void onErrorResponse(VolleyError t) {
            Logger.logDebug("update topic share count error");
            ShareComposePage.this.finish();
         }
      });
   }

   /**
    * Same pattern as updateTopicShareCount, and it sends the same broadcast action for specials.
    */
   public void updateSpecialShareCount(int specialId, String sharePlace) {
      UpdateSpecialShareCount api = new UpdateSpecialShareCount();
      api.getUpdateSpecialShareCountParam().setSpecialId(specialId);
      api.getUpdateSpecialShareCountParam().setSharePlace(sharePlace);
      api.send(new Response.Listener<Object>() {
         public void onResponse(Object data) {
            Logger.logDebug("update special share count success");
            Intent intent = new Intent("local.SHARE_TOPIC_SUCCESS_ACTION");
            intent.putExtra("share_from_page", ShareComposePage.this.sharePage);
            LocalBroadcastManager.getInstance(ShareComposePage.this).sendBroadcast(intent);
            ShareComposePage.this.finish();
         }
      }, new Response.ErrorListener() {
         public void onErrorResponse(VolleyError t) {
            Logger.logDebug("update special share count error");
            ShareComposePage.this.finish();
         }
      });
   }

   /**
    * Detaches the location from the share without stopping the client. A later fix reaches case 0,
    * which turns shareLocation back on and shows the row again.
    */
   void clearLocation() {
      this.shareLocation = false;
      this.locationText.setText("");
      this.locationIcon.setImageResource(R.drawable.ic_location);
      this.locationText.setVisibility(View.GONE);
      this.locationClearIcon.setVisibility(View.GONE);
   }

   /**
    * Acts only after clearLocation. It shows the locating text and restarts the client, and the
    * next fix turns sharing back on through case 0.
    */
   void startLocating() {
      if(!this.shareLocation) {
         this.locationText.setText(R.string.state_loc_ing);
         this.locationText.setVisibility(View.VISIBLE);
         this.locationClient.start();
         this.locationClient.requestLocation();
      }

   }

   /**
    * Clears atPosition, so the picked name is inserted at the cursor and no '@' is removed.
    */
   void openFollowList() {
      this.atPosition = -1;
      Intent intent = new Intent(this, FollowListWebPage_.class);
      this.startActivityForResult(intent, 15);
   }

   /**
    * Only result code 11 with a non-empty name inserts a mention. super is called only for request
    * 15.
    */
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if(requestCode == 15) {
         if(resultCode == 11) {
            String userName = data.getStringExtra("topic_at_user_name");
            if(!TextUtils.isEmpty(userName)) {
               if(this.atPosition != -1) {
                  // Removes the typed '@', because the mention brings its own. For "hi @",
                  // atPosition 3 deletes [3,4) to give "hi ", and insertAtUser then yields "hi
                  // @bob ".
                  this.contentEdit.getEditableText().delete(this.atPosition, this.atPosition + 1);
                  this.atPosition = -1;
               }

               this.insertAtUser(userName);
            }
         }

         super.onActivityResult(requestCode, resultCode, data);
      }

   }

   private void insertAtUser(String userName) {
      String mention = "@" + userName + " ";
      this.contentEdit.getEditableText().insert(this.contentEdit.getSelectionStart(), KeyboardUtils.createColoredText(mention, Color.parseColor("#3c7a2a")));
      KeyboardUtils.moveCursorToEnd(this.contentEdit);
   }

   /**
    * Null-checked because the client only exists once initLocation has run.
    */
   protected void onDestroy() {
      super.onDestroy();
      if(this.locationClient != null) {
         this.locationClient.stop();
      }

   }

   /**
    * Hides the soft keyboard first, so the panel and the keyboard are not both open, then toggles
    * the face panel.
    */
   void updateFaceLayout() {
      KeyboardUtils.hideSoftInput(this);
      this.faceLayout.toggleMoji();
      this.handler.post(new Runnable() {
         public void run() {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ShareComposePage.this.faceLayout.getLayoutParams();
            // The check runs after toggleMoji(), so a visible panel gets a 124 dp height and a
            // hidden one collapses to 0.
            if(ShareComposePage.this.faceLayout.getMojiVisibility() == View.VISIBLE) {
               // 124 dp is converted to pixels for the current screen density.
               layoutParams.height = DensityUtils.dpToPx(ShareComposePage.this, 124.0F);
            } else {
               layoutParams.height = 0;
            }

            ShareComposePage.this.faceLayout.setLayoutParams(layoutParams);
            ShareComposePage.this.faceLayout.requestLayout();
            ShareComposePage.this.bottomLayout.requestLayout();
         }
      });
   }

   /**
    * Sends whatever is in the edit box. Empty text becomes a default caption. 111 goes to the
    * topic request and 112 to the special request, while other values send nothing.
    */
   void submit() {
      this.shareContent = this.contentEdit.getText().toString();
      this.showLoading(false);
      if(this.shareType == 111) {
         if(("").equals(this.shareContent)) {
            // shareContent is empty here, so the result is just the resource string.
            this.shareContent = this.getString(R.string.share_topic) + this.shareContent;
         }

         this.sendTopicShare();
      }

      if(this.shareType == 112) {
         if(("").equals(this.shareContent)) {
            this.shareContent = this.getString(R.string.special_topic) + this.shareContent;
         }

         this.sendSpecialShare();
      }

   }

   /**
    * Fills the preview for topic types 1, 2 and 3. Other types leave the preview unbound.
    */
   private void bindTopic(TopicInfoPojo topic) {
      String content;
      switch(topic.type) {
      case 1:
         this.accountText.setText(topic.accountName);
         // Type 1 makes the whole user row open the author's home. Types 2 and 3 attach this only
         // to accountText, tagged with the uid.
         this.userLayout.setOnClickListener(this.clickListener);
         // The cut is made on the raw HTML string before Html.fromHtml. A 45-character body shows
         // its first 30 characters plus "....".
         if(topicInfo.content.length() > 30) {
            content = topicInfo.content.substring(0, 30) + "....";
         } else {
            content = topicInfo.content;
         }

         this.contentText.setText(Html.fromHtml(content));
         // Type 1 shows the thumbnail only for http URLs and makes it clickable. Type 3 shows any
         // non-empty URL, not clickable.
         if(topic.imageUrl.startsWith("http")) {
            this.thumbnail.setVisibility(View.VISIBLE);
            this.thumbnail.setOnClickListener(this.clickListener);
            ImageLoader.displayImage(this.thumbnail, topic.imageUrl, DensityUtils.dpToPx(this.thumbnail.getContext(), 100.0F), R.drawable.ic_logo_corner);
         }

         Logger.logDebug("outside content is" + this.outsideLinkContent);
         // The link row needs both an http link and non-empty outside content. It opens the link
         // through the shared listener.
         if(topic.linkUrl.startsWith("http") && !("").equals(this.outsideLinkContent)) {
            this.linkText.setText(Html.fromHtml(this.outsideLinkContent));
            this.linkLayout.setVisibility(View.VISIBLE);
            this.linkLayout.setOnClickListener(this.clickListener);
         }
         break;
      case 2:
         this.accountText.setText(topic.accountName);
         this.accountText.setTag(Integer.valueOf(topic.uid));
         this.accountText.setOnClickListener(this.clickListener);
         if(topicInfo.content.length() > 30) {
            content = topicInfo.content.substring(0, 30) + "....";
         } else {
            content = topicInfo.content;
         }

         this.contentText.setText(Html.fromHtml(content));
         // Vote topics show only the vote icon. The vote layout stays GONE.
         this.voteIcon.setImageResource(R.drawable.ic_vote);
         this.voteIcon.setVisibility(View.VISIBLE);
         this.voteLayout.setVisibility(View.GONE);
         break;
      case 3:
         this.accountText.setText(topic.accountName);
         this.accountText.setTag(Integer.valueOf(topic.uid));
         this.accountText.setOnClickListener(this.clickListener);
         if(topicInfo.content.length() > 30) {
            content = topicInfo.content.substring(0, 30) + "....";
         } else {
            content = topicInfo.content;
         }

         this.contentText.setText(Html.fromHtml(content));
         if(!("").equals(topic.imageUrl)) {
            this.thumbnail.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(this.thumbnail, topic.imageUrl, DensityUtils.dpToPx(this.thumbnail.getContext(), 100.0F), R.drawable.ic_logo_corner);
         }
      }

   }

   /**
    * Fills the preview for a special, with the same 30-character cut and thumbnail rule as topic
    * type 3.
    */
   private void bindSpecial(SpecialInfoPojo specialInfo) {
      // Specials have no author row, so the user layout is set to GONE.
      this.userLayout.setVisibility(View.GONE);
      if(specialInfo.content.length() > 30) {
         String html = specialInfo.content.substring(0, 30) + "....";
         this.contentText.setText(Html.fromHtml(html));
      } else {
         String html = specialInfo.content;
         this.contentText.setText(Html.fromHtml(html));
      }

      // The thumbnail stays in its default visibility when imageUrl is empty.
      if(!("").equals(specialInfo.imageUrl)) {
         this.thumbnail.setVisibility(View.VISIBLE);
         ImageLoader.displayImage(this.thumbnail, specialInfo.imageUrl, DensityUtils.dpToPx(this.thumbnail.getContext(), 100.0F), R.drawable.ic_logo_corner);
      } else if(!("").equals(specialInfo.imageUrl)) {
      }

   }
}
