/*
 * Shows one user's home profile and routes taps on it to other screens. In onActivityCreated,
 * userId is taken from the hosting activity's intent when it is still zero. Each onResume then
 * requests "/hunter/profile/home" for that user, and onSuccess fills the header, the latest-topic
 * row, the profile rows, and the level and sex icons. isEmptyProfile sets six shared per-field
 * flags, and onSuccess reads them afterwards to hide rows and dividers. onClick opens the topics
 * list, the joined groups, a chat with this user, or, on the user's own page only, the profile
 * editor.
 */
package com.lenovo.mgc.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv4.user.PUserHomeProfile;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.ui.chat.ChatActivity;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.MD5Util;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovo.mgc.utils.UserLevel;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  个人用户的详细信息
 */
public class PersonalDetailFragment extends BaseFragment implements DefaultMgcAsyncHttpClient.ResponseListener, View.OnClickListener {
    /**
     * Avatar image. A click opens the profile editor, but the listener is attached in onSuccess
     * only when the shown user is the logged-in user.
     */
    private ImageView avatar;
    private TextView userName;
    private TextView influence_socre;
    private TextView reputation_score;
    private ImageView sex_icon; //性别图标
    private LinearLayout operation_layout;
    private LinearLayout text_me;
    
    
    private TextView newest_topic_title;//最新发布的话题的标题
    private RelativeLayout profile_layout;
    private View profile_bottom_divider;
    private TextView self_intruduction;
    private TextView sign_words;
    private View introduction_divider;
    private TextView age_title;
    private TextView age;
    private View  age_divider;
    private TextView occupation;
    private TextView job;
    private View  occupation_divider;
    private TextView phone;
    private TextView phone_model;
    private TextView location;
    private TextView city;
    private View location_divider;
    private TextView follow_status;
   
    private DefaultMgcAsyncHttpClient asyncHttpClient;

    private ImageView level_icon;
    
    private ImageView topicMoreButton;
    
    private ImageView addFriendIcon;
    
    private RelativeLayout my_topics;// 我发布的话题
    private RelativeLayout my_groups; //我加入的圈子
    private TextView groups_followed_count; //关注的圈子的数量
    private ImageView group_logo_1;
    private TextView group_name_1;
    private View group_divider2;
    private ImageView group_logo_2;
    private TextView group_name_2;
    private  View  group_divider3;
    private ImageView group_logo_3;
    private TextView group_name_3;
    
    /**
     * Query parameters reused for every profile request. Its only key, "userId", is overwritten in
     * each onResume.
     */
    private Map<String, String> map = new HashMap<String, String>();

    /**
     * Id of the profile being shown. Zero means not yet set, and onActivityCreated then reads it
     * from the activity intent extra "userId".
     */
    private long userId;

    private String protocol;

    /**
     * Last profile received. It stays null until the first successful load, and the chat and
     * avatar clicks read from it.
     */
    private PUserHomeProfile homeProfile;

    /**
     * These six flags are written by isEmptyProfile and read by onSuccess to hide rows. They
     * describe the current profile only after isEmptyProfile has run on it.
     */
    boolean isUserDescEmpty = false;

    boolean isOccupationEmpty = false;

    boolean isPhoneModelEmpty = false;

    boolean isCityEmpty = false;

    boolean isProvinceEmpty = false;

    boolean isAgeEmpty = false;
    
    private String nickName; //用户的昵称
    /**
     * Starts empty and is filled from the loaded profile. The chat click does nothing while it is
     * empty.
     */
    private String loginname = "";

    /**
     * Dispatches clicks by view id. Only the groups row has a listener from onCreateView, and the
     * other listeners are attached in onSuccess once data exists.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
        case R.id.my_topics :  
            // Reached only when the profile has a last topic title, because otherwise onSuccess
            // removes this row's listener.
            Intent intent = new Intent(getActivity(), MyTopicsActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("nickName", nickName);
            startActivity(intent);
            break;
        case R.id.groups_joined:
            UIHelper.startMyGroupsActivity(getActivity(),userId);
            break;
        // 点击发聊天消息的按钮
        case R.id.text_me:
            // loginname is set only after homeProfile, so a non-empty value also means homeProfile
            // is non-null for the avatar lookup below. A null login name counts as empty too.
            if(TextUtils.isEmpty(loginname))
            {
                break;
            }
            Intent newIntent = new Intent(getActivity(), ChatActivity.class);
            // The chat partner is named by the lower-cased result of MD5Util.getStringMD5 on the
            // login name, not by the raw name.
            newIntent.putExtra("toUserName", MD5Util.getStringMD5(loginname).toLowerCase());
            newIntent.putExtra("toNick", userName.getText());
            newIntent.putExtra("toAvatarName", homeProfile.getAvatar().getFileName());
            startActivity(newIntent);
            break;
        case R.id.avatar:
            // The editor receives the loaded profile serialized to JSON with DataHelper, together
            // with the user id.
            startActivity(new Intent(getActivity(), ProfileEditActivity.class).putExtra("userId", userId)
                    .putExtra("userProfile", DataHelper.toJson(getProfile())));
            break;
        default :break;
        } 
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up every child view once, and onSuccess later fills them in.
        View v = inflater.inflate(R.layout.mgc_fragment_personal_detail, null);
        avatar = (ImageView)findViewById(v, R.id.avatar);
        userName = (TextView)findViewById(v, R.id.username);
        influence_socre = (TextView)findViewById(v, R.id.influnce_score);
        reputation_score = (TextView) findViewById(v, R.id.reputation_score);
        sex_icon = (ImageView)findViewById(v, R.id.sex_icon);
        newest_topic_title = (TextView)findViewById(v, R.id.topic_title);
        my_topics = (RelativeLayout)findViewById(v, R.id.my_topics);
        topicMoreButton = (ImageView)findViewById(v, R.id.icon_more);
        profile_layout = (RelativeLayout)findViewById(v, R.id.personal_profile);
        profile_bottom_divider = (View)findViewById(v, R.id.personal_profile_bottom_divider);
        self_intruduction = (TextView)findViewById(v, R.id.self_introduction);
        sign_words = (TextView)findViewById(v, R.id.introduction);
        introduction_divider = (View)findViewById(v, R.id.self_introduction_bottom_divider);
        age_title = (TextView)findViewById(v, R.id.age_title);
        age = (TextView)findViewById(v, R.id.age);
        age_divider = (View)findViewById(v, R.id.age_divider);
        occupation = (TextView)findViewById(v, R.id.occupation);
        job = (TextView)findViewById(v, R.id.job);
        occupation_divider = (View)findViewById(v, R.id.occupation_divider);
        phone = (TextView)findViewById(v, R.id.phone_model);
        phone_model = (TextView)findViewById(v, R.id.model_detail);
        location = (TextView)findViewById(v, R.id.location);
        city = (TextView)findViewById(v, R.id.city);
        location_divider = (View)findViewById(v, R.id.location_divider);
        my_groups = (RelativeLayout)findViewById(v, R.id.groups_joined);
        groups_followed_count = (TextView)findViewById(v, R.id.groups_joined_count);
        group_logo_1 = (ImageView)findViewById(v, R.id.group_logo_1);
        group_logo_2 = (ImageView)findViewById(v, R.id.group_logo_2);
        group_logo_3 = (ImageView)findViewById(v, R.id.group_logo_3);
        group_name_1 = (TextView)findViewById(v, R.id.group_name_1);
        group_name_2 = (TextView)findViewById(v, R.id.group_name_2);
        group_name_3 = (TextView)findViewById(v, R.id.group_name_3);
        group_divider2 = findViewById(v, R.id.group_joined_divider_2);
        group_divider3 = findViewById(v, R.id.group_joined_divider_3);
        level_icon = (ImageView)findViewById(v, R.id.level);
        operation_layout = (LinearLayout) findViewById(v, R.id.operations);
        text_me = (LinearLayout)findViewById(v, R.id.text_me);
        follow_status = (TextView)findViewById(v, R.id.follow_status);
        addFriendIcon = (ImageView)findViewById(v, R.id.add_friend_icon);
        // Only the groups row is clickable before data arrives. The topics, chat and avatar
        // listeners depend on the loaded profile.
        my_groups.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onFailure compares the failed URL with this path, so it must be set before any request
        // is sent from onResume.
        protocol = "/hunter/profile/home";
        asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
        if (userId == 0) {
            userId = getActivity().getIntent().getLongExtra("userId", 0);
        }
        MgcContextProxy.getLegcContext(getActivity()).getLoginUserId();
        
        // The operations row starts hidden, and nothing in this class shows it again.
        operation_layout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is fetched again on every resume, so returning from the editor or another
        // screen reloads fresh data.
        map.put("userId", userId + "");
        asyncHttpClient.get(protocol, map, false);
    }

    @Override
    public void onSuccess(int statusCode, PDataResponse response, String url, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
        // Only home-profile responses are handled. The first item is used, and only if it is a
        // PUserHomeProfile; empty or other data leaves the screen unchanged.
        if ("/hunter/profile/home".equals(url)) {
            List<IData> data = response.getData();
            if (data != null && data.size() > 0) {
                IData iData = data.get(0);
                if (iData instanceof PUserHomeProfile) {
                    homeProfile = (PUserHomeProfile)iData;
                    // Every row is first made visible again because a previous response may have
                    // hidden some. The checks below then hide only what this profile lacks.
                    setVisible(profile_layout, profile_bottom_divider, self_intruduction, sign_words,
                        introduction_divider, age_title, age, age_divider, occupation, job,
                        occupation_divider, location, city, location_divider, phone, phone_model);
                    // Besides the return value, this call sets the per-field flags, so it must run
                    // before the row blocks below.
                    if (isEmptyProfile(homeProfile)) {
                        profile_layout.setVisibility(View.GONE);
                        profile_bottom_divider.setVisibility(View.GONE);
                    }

                    String avatarFileName = homeProfile.getAvatar().getFileName();
                    String avatarUrl = MgcContextProxy.getLegcContext(getActivity()).getImageUrl(avatarFileName, false);
                    ImageUtils.displayImage(avatarUrl, avatar);
                    // Setting loginname here is what enables the chat button's click.
                    loginname = homeProfile.getLoginname();
                    userName.setText(homeProfile.getNickname().trim());
                    nickName = homeProfile.getNickname().trim();
                    influence_socre.setText(homeProfile.getTotalInfluence() + "");
                    reputation_score.setText(homeProfile.getReputation() + "");
                    // With no last topic, the row shows placeholder text, loses its arrow, and has
                    // its listener removed so it cannot be tapped.
                    if (TextUtils.isEmpty(homeProfile.getLastTopicTitle())) {
                        newest_topic_title.setText("没有发表的问题");
                        topicMoreButton.setVisibility(View.GONE);
                        my_topics.setOnClickListener(null);
                    } else {
                        String lastTopic = homeProfile.getLastTopicTitle();
                        // The title is converted to a spannable by UIHelper.parseFaceByText before
                        // it is displayed.
                        SpannableStringBuilder builder = UIHelper.parseFaceByText(getActivity(), lastTopic);
                        newest_topic_title.setText(builder);
                        my_topics.setOnClickListener(this);
                    }

                    // Divider rule for the rows below: a row's divider is hidden when every row
                    // after it is empty. For example, with a description and age 25 but no
                    // industry, province, city or phone model, the introduction divider stays
                    // visible while age_divider is hidden.
                    if (isUserDescEmpty) {
                        self_intruduction.setVisibility(View.GONE);
                        sign_words.setVisibility(View.GONE);
                        introduction_divider.setVisibility(View.GONE);
                    } else {
                        sign_words.setText(homeProfile.getUserDesc().trim());
                        // These checks repeat the raw field tests rather than the flags. They hide
                        // the introduction divider when age, industry, province, city and phone
                        // model are all missing.
                        if (homeProfile.getAge() == 0 && TextUtils.isEmpty(homeProfile.getIndustry())
                            && TextUtils.isEmpty(homeProfile.getProvince())
                            && TextUtils.isEmpty(homeProfile.getCity())
                            && TextUtils.isEmpty(homeProfile.getPhoneModel())) {
                            introduction_divider.setVisibility(View.GONE);
                        }
                    }

                    // An age of 0 counts as missing.
                    if (isAgeEmpty) {
                        age_title.setVisibility(View.GONE);
                        age.setVisibility(View.GONE);
                        age_divider.setVisibility(View.GONE);
                    } else {
                        age.setText(homeProfile.getAge() + "");
                        if (TextUtils.isEmpty(homeProfile.getIndustry()) && TextUtils.isEmpty(homeProfile.getProvince())
                            && TextUtils.isEmpty(homeProfile.getCity())
                            && TextUtils.isEmpty(homeProfile.getPhoneModel())) {
                            age_divider.setVisibility(View.GONE);
                        }
                    }

                    if (isOccupationEmpty) {
                        occupation.setVisibility(View.GONE);
                        job.setVisibility(View.GONE);
                        occupation_divider.setVisibility(View.GONE);
                    } else {
                        job.setText(homeProfile.getIndustry());
                        if (TextUtils.isEmpty(homeProfile.getProvince()) && TextUtils.isEmpty(homeProfile.getCity())
                            && TextUtils.isEmpty(homeProfile.getPhoneModel())) {
                            occupation_divider.setVisibility(View.GONE);
                        }
                    }

                    // The location row is hidden only when both province and city are empty.
                    // Otherwise a null part becomes "", so province "X" with a null city shows "X
                    // ".
                    if (isProvinceEmpty && isCityEmpty) {
                        location.setVisibility(View.GONE);
                        city.setVisibility(View.GONE);
                        location_divider.setVisibility(View.GONE);
                    } else {
                        city.setText((homeProfile.getProvince() == null ? "" : homeProfile.getProvince()) + " "
                            + (homeProfile.getCity() == null ? "" : homeProfile.getCity()));
                        // The phone row is the last one, so the location divider only depends on
                        // it.
                        if (TextUtils.isEmpty(homeProfile.getPhoneModel())) {
                            location_divider.setVisibility(View.GONE);
                        }
                    }

                    // The phone row has no divider of its own because it comes last.
                    if (isPhoneModelEmpty) {
                        phone.setVisibility(View.GONE);
                        phone_model.setVisibility(View.GONE);
                    } else {
                        phone_model.setText(homeProfile.getPhoneModel());
                    }

                    // A result of -1 means there is no icon for this level, and level_icon then
                    // keeps whatever it showed before.
                    int levelResId = UserLevel.getLevelResourceId(homeProfile.getLevel());
                    if (levelResId != -1) {
                        level_icon.setImageResource(levelResId);
                    }

                    // Sex code 2 shows the girl icon and 1 the boy icon. Any other value hides the
                    // icon.
                    int sexFlag = homeProfile.getSex();
                    if (sexFlag == 2) {
                        sex_icon.setImageResource(R.drawable.personage_icon_girl);
                    } else if (sexFlag == 1) {
                        sex_icon.setImageResource(R.drawable.personage_icon_boy);
                    } else { // unknown sex: hide the icon
                        sex_icon.setVisibility(View.GONE);
                    }
                    age.setText(homeProfile.getAge() + "");
                    // 显示发短信的按钮
                    text_me.setVisibility(View.VISIBLE);
                    text_me.setOnClickListener(this);
                    // On the user's own page the avatar opens the profile editor.
                    if (userId == MgcContextProxy.getLegcContext(getActivity()).getLoginUserId()) {
                        avatar.setOnClickListener(this);
                    }
                }
            }
        } else if ("/hunter/profile/sendFriendRequest".equals(url)) {
        } else if ("/hunter/profile/acceptFriendRequest".equals(url)) {
            
        }
    }

    /**
     * Resets and then recomputes the six emptiness flags for this profile. It returns true only
     * when all six fields are missing; empty strings, nulls and age 0 all count as missing.
     */
    private boolean isEmptyProfile(PUserHomeProfile homeProfile) {
        // Clearing the flags first keeps flags left from a previously shown profile from leaking
        // into this one.
        isUserDescEmpty = isOccupationEmpty = isPhoneModelEmpty = isCityEmpty = isProvinceEmpty = isAgeEmpty = false;
        if (TextUtils.isEmpty(homeProfile.getUserDesc())) {
            isUserDescEmpty = true;
        }

        if (TextUtils.isEmpty(homeProfile.getIndustry())) {
            isOccupationEmpty = true;
        }

        if (TextUtils.isEmpty(homeProfile.getPhoneModel())) {
            isPhoneModelEmpty = true;
        }

        if (TextUtils.isEmpty(homeProfile.getCity())) {
            isCityEmpty = true;
        }

        if (TextUtils.isEmpty(homeProfile.getProvince())) {
            isProvinceEmpty = true;
        }

        if (homeProfile.getAge() == 0) {
            isAgeEmpty = true;
        }

        if (isUserDescEmpty && isOccupationEmpty && isPhoneModelEmpty && isCityEmpty && isProvinceEmpty && isAgeEmpty) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a toast only for failures of the home-profile request, and only while the fragment is
     * attached, since getActivity is needed for the toast.
     */
    @Override
    public void onFailure(int errorCode, MgcException exception, String url) {
        if (protocol.equals(url) && this.isAdded()) {
            exception.makeToast(getActivity());
        }
    }
    /**
     * Returns null until a profile has loaded. The avatar click passes this value to the editor as
     * JSON.
     */
    public PUserHomeProfile getProfile(){
        return homeProfile;
    }

    /**
     * Sets every given view to VISIBLE. Each argument must be non-null.
     */
    private void setVisible(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
