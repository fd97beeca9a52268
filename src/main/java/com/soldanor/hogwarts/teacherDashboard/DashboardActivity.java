/*
 * Hosts a teacher dashboard: one activity with a toolbar, a navigation drawer and a bottom
 * navigation bar, which swaps screens into frame_main_container by string page keys. Startup reads
 * the stored login from the loginPrefName preferences, fills the drawer header, opens the home
 * screen, and asks the server which modules are enabled. The reply is saved in the modules
 * preferences and reveals the matching calendar, chat, my class and online class items, which
 * start hidden. Navigation comes from the bottom bar, the drawer, the options menu and from
 * fragments through OnFragmentInteractionListener, and ends in addBaseFragment for plain pages or
 * in the map-based onFragmentInteraction for pages that need arguments. The modules call and the
 * logout call share one progress dialog and an ApiResponse LOADING, SUCCESS or ERROR flow. A
 * successful logout clears the stored login, signs out of Google and restarts at LoginActivity.
 */
package com.soldanor.hogwarts.teacherDashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.commonFragments.AnnoncementFragment;
import com.soldanor.hogwarts.commonFragments.CalendarFragment;
import com.soldanor.hogwarts.commonFragments.ChangePasswordFragment;
import com.soldanor.hogwarts.commonFragments.ChapterContentFragment;
import com.soldanor.hogwarts.commonFragments.ChapterContentViewFragment;
import com.soldanor.hogwarts.commonFragments.ChapterFragment;
import com.soldanor.hogwarts.commonFragments.ChatContactFragment;
import com.soldanor.hogwarts.commonFragments.ChatFragment;
import com.soldanor.hogwarts.commonFragments.ChatListFragment;
import com.soldanor.hogwarts.commonFragments.EditProfileFragment;
import com.soldanor.hogwarts.commonFragments.HomeFragment;
import com.soldanor.hogwarts.commonFragments.LessonPlanFragment;
import com.soldanor.hogwarts.commonFragments.MyClassFragment;
import com.soldanor.hogwarts.commonFragments.ProfileFragment;
import com.soldanor.hogwarts.commonFragments.TimetableFragment;
import com.soldanor.hogwarts.commonFragments.models.ProfileParcelable;
import com.soldanor.hogwarts.login.LoginActivity;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentFragments.LeaveFragment;
import com.soldanor.hogwarts.parentFragments.MyVideoClassFragment;
import com.soldanor.hogwarts.parentFragments.PdfViewerFragment;
import com.soldanor.hogwarts.parentFragments.models.FeeCategory;
import com.soldanor.hogwarts.parentFragments.models.ToraReportModel;
import com.soldanor.hogwarts.teacherFragments.AttendanceFragment;
import com.soldanor.hogwarts.teacherFragments.AttendanceReportFragment;
import com.soldanor.hogwarts.teacherFragments.ClassroomFragment;
import com.soldanor.hogwarts.teacherFragments.ClassroomStudentFragment;
import com.soldanor.hogwarts.teacherFragments.CreateVideoClassFragment;
import com.soldanor.hogwarts.teacherFragments.FpiFragment;
import com.soldanor.hogwarts.teacherFragments.NewAttendanceFragment;
import com.soldanor.hogwarts.teacherFragments.ProxyClassFragment;
import com.soldanor.hogwarts.teacherFragments.TeacherDashboardFragment;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.soldanor.hogwarts.utils.Constant.DEFAULT_PROFILE;

/**
 * Acts as the OnFragmentInteractionListener for every fragment it hosts, so fragments navigate by
 * calling back into it with a page key rather than by starting transactions themselves.
 */
public class DashboardActivity extends AppCompatActivity implements OnFragmentInteractionListener {

    /**
     * The toolbar, the bottom bar and the drawer are looked up once in onCreate and
     * initNavigationDrawer and are used by every navigation method afterwards.
     */
    Toolbar toolbar;
    BottomNavigationView bottomNavigationView;
    DrawerLayout drawerLayout;
    /**
     * One field per screen type; each holds the instance most recently created by the navigation
     * methods, and a later visit to the same page builds a new instance rather than reusing it.
     */
    private HomeFragment mHomeFragment;
    private CalendarFragment mCalendarFragment;
    private EditProfileFragment mEditProfileFragment;
    private ChatFragment mChatFragment;
    private ChatListFragment mChatListFragment;
    private ChatContactFragment mChatContactFragment;
    private LeaveFragment mLeaveFragment;
    private TimetableFragment mTimetableFragment;
    private LessonPlanFragment mLessonPlanFragment;
    private AnnoncementFragment mAnnoncementFragment;
    private AttendanceFragment mAttendanceFragment;
    private ProfileFragment mProfileFragment;
    private PdfViewerFragment mPdfViewerFragment;
    private ChapterFragment mChapterFragment;
    private TeacherDashboardFragment mTeacherDashboardFragment;
    private ChapterContentFragment mChapterContentFragment;
    private ChapterContentViewFragment mChapterContentViewFragment;
    private MyClassFragment mMyClassFragment;
    private ProxyClassFragment mProxyClassFragment;
    private ClassroomFragment mClassroomFragment;
    private ClassroomStudentFragment mClassroomStudentFragment;
    private AttendanceReportFragment mAttendanceReportFragment;
    private NewAttendanceFragment mNewAttendanceFragment;
    private ChangePasswordFragment mChangePasswordFragment;
    private MyVideoClassFragment mMyVideoClassFragment;
    private CreateVideoClassFragment mCreateVideoClassFragment;
    private FpiFragment mFpiFragment;
    /**
     * Reader for the loginPrefName preferences; onCreate assigns it, and onOptionsItemSelected
     * assigns it again on every menu tap.
     */
    SharedPreferences mPreferencesReader;
    /**
     * One dialog serves both the modules request and the logout request; it is shown on LOADING
     * and dismissed on SUCCESS or ERROR.
     */
    ProgressDialog mProgressDialog;
    /**
     * Login data read once in onCreate; fetch, the drawer header, the edit-profile link and logout
     * all read this copy, and every one of them first checks that it and its name are non-null.
     */
    LoginData restoredMyData;
    /**
     * Only assigned during a successful logout, right before Google sign-out is requested.
     */
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Views inside the drawer header, filled by initNavigationDrawer.
     */
    TextView teacherName, headerTitle, editProfile;
    ImageView teacherProfileImage,headerProfileImage;
    Button logout;

    /**
     * Maps each bottom bar item to a page key for addBaseFragment; the Category item opens the
     * teacherHome page, which is TeacherDashboardFragment.
     */
    BottomNavigationView.OnNavigationItemSelectedListener btmNavigate = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each known item returns true so the bar marks it as selected; the header title
            // passed here is what the toolbar shows for that page.
            switch (item.getItemId()) {
                case R.id.action_onlineclass:
                    addBaseFragment("videoClass", "Online Class");
                    return true;
                case R.id.action_calendar:
                    addBaseFragment("calendar", "Calendar");
                    return true;
                case R.id.action_category:
                    addBaseFragment("teacherHome", "Category");
                    return true;
                case R.id.action_chat:
                    addBaseFragment("chat", "Chat");
                    return true;
                case R.id.action_myclass:
                    addBaseFragment("myClass", "My Class");
                    return true;
            }
            // Returning false for an unknown item id leaves the previous selection highlighted.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain toolbar, headerProfilePic, headerTitle, bottomnav,
        // navigation_view, drawer and frame_main_container, since they are looked up without null
        // checks.
        setContentView(R.layout.activity_teacher_dashboard);

        toolbar = findViewById(R.id.toolbar);
        headerProfileImage = findViewById(R.id.headerProfilePic);
        headerTitle = findViewById(R.id.headerTitle);
        bottomNavigationView = findViewById(R.id.bottomnav);
        // These four items stay hidden until the modules reply names them in setList; a user with
        // no stored login never sees them because fetch is skipped.
        bottomNavigationView.getMenu().findItem(R.id.action_calendar).setVisible(false);
        bottomNavigationView.getMenu().findItem(R.id.action_chat).setVisible(false);
        bottomNavigationView.getMenu().findItem(R.id.action_myclass).setVisible(false);
        bottomNavigationView.getMenu().findItem(R.id.action_onlineclass).setVisible(false);
        // The selection is set before the listener is attached, so marking Category at startup
        // does not trigger btmNavigate and open TeacherDashboardFragment; the first screen is
        // Home, opened by initNavigationDrawer instead.
        bottomNavigationView.setSelectedItemId(R.id.action_category);
        bottomNavigationView.setOnNavigationItemSelectedListener(btmNavigate);
        // The toolbar becomes the action bar before initNavigationDrawer, which attaches the
        // drawer toggle and the menu icon to it.
        setSupportActionBar(toolbar);
        // The dialog is built once here and reused for both network calls.
        mProgressDialog = Constant.getProgressDialog(this, "Please wait...");

        // The login must be restored before initNavigationDrawer and fetch, which both read
        // restoredMyData.
        mPreferencesReader = getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        // A missing preference passes null to LoginData.create; the null checks on restoredMyData
        // and its name elsewhere handle the not-logged-in case.
        restoredMyData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

        // Fills the drawer header and opens Home before the modules request starts, so the screen
        // is usable while the request runs.
        initNavigationDrawer();
        fetch();
    }

    /**
     * Requests the list of modules enabled for this school and the user's roles, and routes the
     * reply through consumeResponse so the progress dialog and error toasts are handled in one
     * place.
     */
    private void fetch() {

        // Without a stored login or name no request is made, no dialog is shown and the bottom bar
        // keeps only its visible default items.
        if (restoredMyData != null && restoredMyData.getName() != null) {

            // The auth token and user id travel as x-auth-token and x-auth-userid headers, the
            // same scheme the logout request uses.
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("x-auth-token", restoredMyData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", restoredMyData.getUserId());

            // getUser_obj must be non-null here; the guard above only checks the name.
            List<String> roleId = restoredMyData.getUser_obj().getRole_id();
            HashMap<String, Object> dataObj = new HashMap<>();
            dataObj.put("schoolId", restoredMyData.getSchool_id());
            dataObj.put("roles", roleId);
            // The body carries schoolId, roles and a type of "mobile"; the server's reply is read
            // as the modules for the mobile client.
            dataObj.put("type", "mobile");
            // LOADING shows the dialog before the call is enqueued, so it is already up when the
            // callback dismisses it.
            consumeResponse(ApiResponse.loading());
            // enqueue runs the request off the main thread; Retrofit delivers onResponse and
            // onFailure on the main thread on Android, so the callbacks can touch views directly.
            RetrofitClientInstance.getApiCallInterface().getModules(headers, dataObj).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    // The dialog is dismissed here and again in consumeResponse; dismissing a
                    // dialog that is not showing does nothing.
                    mProgressDialog.dismiss();
                    consumeResponse(ApiResponse.success(response.body()));
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    // Network or parsing failures are logged and then shown to the user as the
                    // generic error toast.
                    Log.e("ToraError", "Error : " + t.toString());
                    consumeResponse(ApiResponse.error(t));
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Turns one ApiResponse state into UI: LOADING shows the dialog, SUCCESS hands the reply to
     * renderSuccessResponse, and ERROR shows the generic error string.
     */
    private void consumeResponse(ApiResponse apiResponse) {

        switch (apiResponse.status) {

            case LOADING:
                // A second LOADING while the dialog is already up leaves it showing; there is no
                // counter of pending calls.
                mProgressDialog.show();
                break;

            case SUCCESS:
                // Dismissing first keeps the dialog from staying up if rendering the reply shows a
                // toast or changes the menu.
                mProgressDialog.dismiss();
                renderSuccessResponse(apiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                Toast.makeText(this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Checks the status block, extracts module names from the data array, stores them, and reveals
     * the matching bottom items.
     */
    private void renderSuccessResponse(ApiResponse response) {

        // statusObj itself must be non-null; only a JSON null status is treated as an error here.
        if (!response.statusObj.isJsonNull()) {

            // Only status code CODE_200 counts as success; any other code shows "Error to fetch
            // value" and leaves the menu as it is.
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {

                // The data entry is cast straight to JsonArray, so the reply must hold an array
                // (or nothing) under data.
                JsonArray list = (JsonArray) response.dataObj.get("data");
                ArrayList<String> value = new ArrayList<String>();
                String module;
                // With no data array nothing is stored and no toast is shown; the hidden items
                // simply stay hidden.
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // toString on a Gson string element gives its JSON form with the
                        // surrounding quotes; for the element chat that is the 6-character text
                        // "chat" in quotes.
                        module = list.get(i).toString();
                        // Dropping the first and last character removes those quotes: for that
                        // 6-character text, substring(1, 5) leaves chat.
                        value.add(module.substring(1, module.length() - 1));
                    }
                    // The cleaned names are written as a JSON array string, for example
                    // ["calendar","chat"], so other code can read the list from the modules
                    // preferences.
                    Gson gsonObj = new Gson();
                    String jsonStr = gsonObj.toJson(value);
                    SharedPreferences sp = getSharedPreferences("modules", Context.MODE_PRIVATE);
                    SharedPreferences.Editor Ed = sp.edit();
                    Ed.putString("modules", jsonStr);
                    // commit writes synchronously, so the list is on disk before setList changes
                    // the menu.
                    Ed.commit();
                    // The same cleaned names drive the bottom bar right away.
                    setList(value);
                }
            } else {
                Toast.makeText(this, "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the bottom item for each known module name; names repeat harmlessly and items are only
     * ever made visible here, never hidden again.
     */
    private void setList(ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            String module = list.get(i);
            // The strings must match the server's module names exactly, case included; for example
            // "myClass" reveals action_myclass, while "myclass" would not.
            switch (module) {
                case "calendar":
                    bottomNavigationView.getMenu().findItem(R.id.action_calendar).setVisible(true);
                    break;
                case "chat":
                    bottomNavigationView.getMenu().findItem(R.id.action_chat).setVisible(true);
                    break;
                case "myClass":
                    bottomNavigationView.getMenu().findItem(R.id.action_myclass).setVisible(true);
                    break;
                case "videoClass":
                    bottomNavigationView.getMenu().findItem(R.id.action_onlineclass).setVisible(true);
                    break;
                // Any other module name, such as one with no bottom item, is ignored.
                default:
                    break;
            }
        }
    }

    /**
     * Lets a fragment set the toolbar title and background after it is shown.
     */
    @Override
    public void updateHeader(String title, int color) {
        headerTitle.setText(title);
        // color is a resource id passed to getDrawable, the same way the navigation methods pass
        // R.color.white; a raw ARGB value here would not resolve as a resource.
        toolbar.setBackground(getDrawable(color));
    }

    /**
     * Walks back through the screens added by the navigation methods before letting the activity
     * close.
     */
    @Override
    public void onBackPressed() {

        // An empty back stack means the first screen is showing, so the default handling finishes
        // the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            // popBackStack is asynchronous; the header title and toolbar colour stay as they were
            // last set.
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Plain page-key navigation requested by a fragment; it goes through the same path as the
     * bottom bar.
     */
    @Override
    public void onFragmentInteraction(String page, String title) {

        addBaseFragment(page, title);
    }

    /**
     * Shows the screen for a page key that needs no arguments: it resets the toolbar to white,
     * hides the chat header picture and sets the title, then replaces the container's fragment
     * unless one of the wanted type is already there.
     */
    private void addBaseFragment(String page, String title) {
        // The white background and hidden header picture undo what the profile and chatMessage
        // pages in onFragmentInteraction may have set.
        toolbar.setBackground(getDrawable(R.color.white));
        headerProfileImage.setVisibility(View.GONE);
        // The fragment now in the container decides whether a transaction is needed at all.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_main_container);
        headerTitle.setText(title);

        // Each case follows one pattern: skip if the current fragment already has the target type,
        // otherwise create a new instance, replace, and commit; for example choosing Calendar
        // twice only updates the title the second time.
        switch (page) {
            case "timetable":
                // The instanceof check also matches subclasses, so any TimetableFragment subtype
                // in the container counts as already showing.
                if (!(fragment instanceof TimetableFragment)) {
                    mTimetableFragment = new TimetableFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mTimetableFragment, TimetableFragment.class.getSimpleName());
                    // A back-stack entry is added only when the manager already holds a fragment,
                    // so the first screen committed at startup has none and back from it closes
                    // the activity.
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    // commitAllowingStateLoss lets navigation happen even after the activity's
                    // state was saved, without throwing IllegalStateException; such a transaction
                    // can be lost if the activity is later restored.
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "createVideoClass":
                if (!(fragment instanceof CreateVideoClassFragment)) {
                    mCreateVideoClassFragment = new CreateVideoClassFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mCreateVideoClassFragment, CreateVideoClassFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "videoClass":
                if (!(fragment instanceof MyVideoClassFragment)) {
                    mMyVideoClassFragment = new MyVideoClassFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mMyVideoClassFragment, MyVideoClassFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "leaveRequest":
                if (!(fragment instanceof LeaveFragment)) {
                    mLeaveFragment = new LeaveFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mLeaveFragment, LeaveFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "broadcastMessages":
                if (!(fragment instanceof AnnoncementFragment)) {
                    mAnnoncementFragment = new AnnoncementFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mAnnoncementFragment, AnnoncementFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "calendar":
                if (!(fragment instanceof CalendarFragment)) {
                    mCalendarFragment = new CalendarFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mCalendarFragment, CalendarFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "chat":
                if (!(fragment instanceof ChatListFragment)) {
                    mChatListFragment = new ChatListFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mChatListFragment, ChatListFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "lessonPlan":
                if (!(fragment instanceof LessonPlanFragment)) {
                    mLessonPlanFragment = new LessonPlanFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mLessonPlanFragment, LessonPlanFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "attendance":
                if (!(fragment instanceof AttendanceFragment)) {
                    mAttendanceFragment = new AttendanceFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mAttendanceFragment, AttendanceFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "changePassword":
                if (!(fragment instanceof ChangePasswordFragment)) {
                    mChangePasswordFragment = new ChangePasswordFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mChangePasswordFragment, ChangePasswordFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "myClass":
                if (!(fragment instanceof MyClassFragment)) {
                    mMyClassFragment = new MyClassFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mMyClassFragment, MyClassFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "proxyClass":
                if (!(fragment instanceof ProxyClassFragment)) {
                    mProxyClassFragment = new ProxyClassFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mProxyClassFragment, ProxyClassFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "fpi":
                if (!(fragment instanceof FpiFragment)) {
                    mFpiFragment = new FpiFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mFpiFragment, FpiFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "classroomSetup":
                if (!(fragment instanceof ClassroomFragment)) {
                    mClassroomFragment = new ClassroomFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mClassroomFragment, ClassroomFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "contentView":
                if (!(fragment instanceof ChapterContentViewFragment)) {
                    mChapterContentViewFragment = new ChapterContentViewFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mChapterContentViewFragment, ChapterContentViewFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            // teacherHome is the page key used by the bottom bar's Category item.
            case "teacherHome":
                if (!(fragment instanceof TeacherDashboardFragment)) {
                    mTeacherDashboardFragment = new TeacherDashboardFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mTeacherDashboardFragment, TeacherDashboardFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            // Every unknown key, including "home" from the drawer setup and the options menu,
            // opens HomeFragment.
            default:
                if (!(fragment instanceof HomeFragment)) {
                    mHomeFragment = new HomeFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mHomeFragment, HomeFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
        }
    }

    /**
     * Fee selections from fragments have no effect in this activity; the method body is empty.
     */
    @Override
    public void onFeeFragmentInteraction(FeeCategory feeModel) {

    }

    /**
     * Report selections from fragments have no effect in this activity; the method body is empty.
     */
    @Override
    public void onToraReportFragmentInteraction(ToraReportModel toraReports) {

    }
    /**
     * Map-based navigation for pages that need arguments; each page copies its keys from param
     * into the new fragment's Bundle, so the fragment can read them back from getArguments.
     */
    @Override
    public void onFragmentInteraction(HashMap<String, Object> param) {
        // Same header reset as addBaseFragment; the profile and chatMessage cases below change it
        // again.
        toolbar.setBackground(getDrawable(R.color.white));
        headerProfileImage.setVisibility(View.GONE);
        // As in addBaseFragment, a fragment of the target type already in the container means no
        // new instance and no new arguments.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_main_container);

        // param must hold "title" and "page"; if either is missing, toString() throws
        // NullPointerException. An empty title is shown as "Empty Title".
        if (TextUtils.isEmpty(param.get("title").toString())) {
            // The placeholder title applies only to an empty string; a missing title has already
            // thrown.
            headerTitle.setText("Empty Title");
        } else {
            headerTitle.setText(param.get("title").toString());
        }

        // Each page reads its own keys from param, and every key it reads must be present.
        // Unknown pages open HomeFragment and ignore any extra keys.
        switch (param.get("page").toString()) {
            // Every value goes through toString, so non-string values are stored in their string
            // form; an Integer 42 under id becomes "42".
            case "pdfViewer":
                if (!(fragment instanceof PdfViewerFragment)) {
                    mPdfViewerFragment = new PdfViewerFragment();
                    Bundle mBundle = new Bundle();
                    // Arguments are set before the transaction, which is required because a
                    // fragment's arguments cannot be set once it is added.
                    mBundle.putString("id", param.get("id").toString());
                    mBundle.putString("url", param.get("url").toString());
                    mPdfViewerFragment.setArguments(mBundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mPdfViewerFragment, PdfViewerFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "chapter":
                if (!(fragment instanceof ChapterFragment)) {
                    mChapterFragment = new ChapterFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("id", param.get("id").toString());
                    mChapterFragment.setArguments(mBundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mChapterFragment, ChapterFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            // content needs three keys, id, type and classroomId; a missing one throws before any
            // transaction starts.
            case "content":
                if (!(fragment instanceof ChapterContentFragment)) {
                    mChapterContentFragment = new ChapterContentFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("id", param.get("id").toString());
                    mBundle.putString("type", param.get("type").toString());
                    mBundle.putString("classroomId", param.get("classroomId").toString());
                    mChapterContentFragment.setArguments(mBundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mChapterContentFragment, ChapterContentFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            // profile is reached from gotoProfile, which supplies page, title and id.
            case "profile":
                // The primary background replaces the white set above, and it is applied even when
                // a ProfileFragment is already showing.
                toolbar.setBackground(getDrawable(R.color.primary));
                if (!(fragment instanceof ProfileFragment)) {
                    mProfileFragment = new ProfileFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("id", param.get("id").toString());
                    mProfileFragment.setArguments(mBundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mProfileFragment, ProfileFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            // attendanceReport and newAttendance use class_id and subject_id rather than id.
            case "attendanceReport":
                if (!(fragment instanceof AttendanceReportFragment)) {
                    mAttendanceReportFragment = new AttendanceReportFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("class_id", param.get("class_id").toString());
                    mBundle.putString("subject_id", param.get("subject_id").toString());
                    mAttendanceReportFragment.setArguments(mBundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mAttendanceReportFragment, AttendanceReportFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            // students needs id, subject_name and class_name.
            case "students":
                if (!(fragment instanceof ClassroomStudentFragment)) {
                    mClassroomStudentFragment = new ClassroomStudentFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("id", param.get("id").toString());
                    mBundle.putString("subject_name", param.get("subject_name").toString());
                    mBundle.putString("class_name", param.get("class_name").toString());
                    mClassroomStudentFragment.setArguments(mBundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mClassroomStudentFragment, ClassroomStudentFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "newAttendance":
                if (!(fragment instanceof NewAttendanceFragment)) {
                    mNewAttendanceFragment = new NewAttendanceFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("class_id", param.get("class_id").toString());
                    mBundle.putString("subject_id", param.get("subject_id").toString());
                    mBundle.putString("class_name", param.get("class_name").toString());
                    mBundle.putString("subject_name", param.get("subject_name").toString());
                    mNewAttendanceFragment.setArguments(mBundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mNewAttendanceFragment, NewAttendanceFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            // chatContact needs only type.
            case "chatContact":
                if (!(fragment instanceof ChatContactFragment)) {
                    mChatContactFragment = new ChatContactFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("type", param.get("type").toString());
                    mChatContactFragment.setArguments(mBundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mChatContactFragment, ChatContactFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            // chatMessage needs receiver_id, receiver_name, group_id, type and profilePic, plus
            // defProfilePic when profilePic equals DEFAULT_PROFILE.
            case "chatMessage":
                if (!(fragment instanceof ChatFragment)) {
                    mChatFragment = new ChatFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("receiver_id", param.get("receiver_id").toString());
                    mBundle.putString("receiver_name", param.get("receiver_name").toString());
                    mBundle.putString("group_id", param.get("group_id").toString());
                    mBundle.putString("type", param.get("type").toString());

                    // The picture becomes visible only when a new ChatFragment is created; if a
                    // chat is already showing, the picture stays hidden by the reset above.
                    headerProfileImage.setVisibility(View.VISIBLE);
                    // DEFAULT_PROFILE in profilePic selects a bundled drawable; any other value is
                    // treated as a path on the file server.
                    if (param.get("profilePic").toString().equals(DEFAULT_PROFILE)) {

                        // defProfilePic is cast to int, so it must be stored as an Integer
                        // drawable resource id; any other type throws ClassCastException.
                        Glide.with(getApplicationContext())
                                .load(getResources().getDrawable((int)param.get("defProfilePic")))
                                .transform(new CircleCrop())
                                .into(headerProfileImage);
                    } else {
                        // The image URL is FILE_SERVER_URL followed by the stored path, with no
                        // separator added here.
                        String profile = Urls.FILE_SERVER_URL + param.get("profilePic").toString();
                        Glide.with(getApplicationContext())
                                .load(profile)
                                .transform(new CircleCrop())
                                .into(headerProfileImage);
                    }

                    // The header image load starts before the fragment is committed, so the
                    // picture and the chat screen appear together.
                    mChatFragment.setArguments(mBundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mChatFragment, ChatFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            // editProfile passes an object, not a string, so profileUser must be a
            // ProfileParcelable or null.
            case "editProfile":
                if (!(fragment instanceof EditProfileFragment)) {
                    mEditProfileFragment = new EditProfileFragment();
                    Bundle mBundle = new Bundle();
                    // A missing profileUser puts a null Parcelable; a value of another type throws
                    // ClassCastException at the cast.
                    mBundle.putParcelable("profileUser", (ProfileParcelable) param.get("profileUser"));
                    mEditProfileFragment.setArguments(mBundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mEditProfileFragment, EditProfileFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
            // Unknown pages fall back to HomeFragment, as in addBaseFragment.
            default:
                if (!(fragment instanceof HomeFragment)) {
                    mHomeFragment = new HomeFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_main_container, mHomeFragment, HomeFragment.class.getSimpleName());
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commitAllowingStateLoss();
                }
                break;
        }

    }

    /**
     * Fills the drawer header from the stored login, wires the edit-profile and logout links,
     * attaches the drawer toggle to the toolbar, and opens the first screen.
     */
    public void initNavigationDrawer() {
        NavigationView navigationView = findViewById(R.id.navigation_view);
        // Header view 0 is the layout holding the teacher name, picture, edit-profile link and
        // logout button.
        View headerview = navigationView.getHeaderView(0);
        teacherName = headerview.findViewById(R.id.txtTeacherName);
        teacherProfileImage = headerview.findViewById(R.id.image_teacher);

        // Without a stored login the name and picture keep their layout defaults, but the links
        // and drawer are still set up.
        if (restoredMyData != null && restoredMyData.getName() != null) {
            teacherName.setText(restoredMyData.getName());
            // A null profile image and DEFAULT_PROFILE both show the bundled default picture; any
            // other value is loaded from the file server.
            if (restoredMyData.getUser_obj().getProfileImg() != null) {
                // getDefaultProfilePic is used as a drawable resource id.
                if (restoredMyData.getUser_obj().getProfileImg().equals(DEFAULT_PROFILE)) {

                    Glide.with(getApplicationContext())
                            .load(getResources().getDrawable(restoredMyData.getUser_obj().getDefaultProfilePic()))
                            .transform(new CircleCrop())
                            .into(teacherProfileImage);
                } else {
                    // Same URL rule as the chat header: FILE_SERVER_URL followed by the stored
                    // path.
                    String profile = Urls.FILE_SERVER_URL + restoredMyData.getUser_obj().getProfileImg();
                    Glide.with(getApplicationContext())
                            .load(profile)
                            .transform(new CircleCrop())
                            .into(teacherProfileImage);
                }
            } else {

                // Glide is given the application context, so these loads are tied to the
                // application's lifetime rather than this activity's.
                Glide.with(getApplicationContext())
                        .load(getResources().getDrawable(restoredMyData.getUser_obj().getDefaultProfilePic()))
                        .transform(new CircleCrop())
                        .into(teacherProfileImage);
            }

        }

        // Both links read restoredMyData when clicked, so a not-logged-in user gets no response
        // from them.
        editProfile = headerview.findViewById(R.id.editProfile);
        editProfile.setOnClickListener(gotoViewProfile);
        logout = headerview.findViewById(R.id.logout);
        logout.setOnClickListener(logoutApp);

        drawerLayout = findViewById(R.id.drawer);
        // The open and close overrides only call through to the default toggle behaviour.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // With the built-in indicator off, the toolbar's navigation button shows the menu drawable
        // set below and opens the drawer through the custom click listener.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        // The drawer opens from the start edge, which is left in left-to-right layouts.
        actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        // The menu drawable replaces the default up arrow on the toolbar's navigation button.
        actionBarDrawerToggle.setHomeAsUpIndicator(R.drawable.menu);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState applies the indicator settings to the toolbar once the toggle is attached.
        actionBarDrawerToggle.syncState();
        // On a fresh start the manager holds no fragments yet, so Home is committed without a
        // back-stack entry and becomes the bottom of navigation.
        addBaseFragment("home", "Home");
    }

    /**
     * Opens the signed-in teacher's profile from the drawer header.
     */
    View.OnClickListener gotoViewProfile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The drawer is closed only after navigation is requested; a missing login leaves the
            // drawer open.
            if (restoredMyData != null && restoredMyData.getName() != null) {
                gotoProfile(restoredMyData.getUserId());
                // Closing after the transaction was committed shows the profile as the drawer
                // slides shut.
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    };

    /**
     * Builds the argument map for the profile page and sends it through onFragmentInteraction, the
     * same route a fragment would use.
     */
    public void gotoProfile(String Id) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", "profile");
        map.put("title", "Profile");
        // Id must be non-null, since the profile case calls toString on it.
        map.put("id", Id);
        onFragmentInteraction(map);
    }

    /**
     * Builds a Glide target bound to a given menu: only onResourceReady acts, putting the loaded
     * drawable on that menu's action_profile item; start, failure and clear leave the icon as it
     * was.
     */
    public Target<Drawable> drawableTarget(Menu menu) {
        return new Target<Drawable>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // The menu must contain action_profile, as the header menu inflated in
                // onCreateOptionsMenu does.
                menu.findItem(R.id.action_profile).setIcon(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void getSize(@NonNull SizeReadyCallback cb) {
            }

            @Override
            public void setRequest(@Nullable Request request) {
            }

            // No request is kept: setRequest discards what it is given and getRequest returns
            // null.
            @Nullable
            @Override
            public Request getRequest() {
                return null;
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void removeCallback(@NonNull SizeReadyCallback cb) {

            }
        };
    }

    /**
     * Fills the toolbar with the header menu, which provides the action_home and action_profile
     * items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.header, menu);
        // Returning true makes the menu appear.
        return true;
    }

    /**
     * Handles the header menu: action_home opens Home and action_profile opens the current user's
     * profile.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The login is read again from preferences on each tap instead of from restoredMyData, so
        // this uses whatever is stored at that moment.
        mPreferencesReader = getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        LoginData restoredData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

        // Both known items return true, so the tap is consumed even when the profile is skipped
        // for lack of a login.
        switch (item.getItemId()) {
            case R.id.action_home:
                addBaseFragment("home", "Home");
                return true;
            case R.id.action_profile:
                // Same login guard as the drawer link; without one the tap does nothing.
                if (restoredData != null && restoredData.getName() != null) {
                    gotoProfile(restoredData.getUserId());
                }
                return true;
            default:
                // Other items, such as any added to the header menu later, go to the default
                // handling.
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Sends the logout request for the stored login; the local sign-out happens only after the
     * server confirms it in renderLogoutSuccessResponse.
     */
    View.OnClickListener logoutApp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Without a stored login or name the tap sends nothing and shows nothing.
            if (restoredMyData != null && restoredMyData.getName() != null) {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", restoredMyData.getAuth_token());
                headers.put("Content-Type", "application/json");
                headers.put("x-auth-userid", restoredMyData.getUserId());

                // Shows the shared dialog before the call is enqueued.
                consumeLogoutResponse(ApiResponse.loading());
                // The headers follow the same scheme as the modules request.
                RetrofitClientInstance.getApiCallInterface().logout(headers).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        // As with the modules request, the dialog is dismissed here and again in
                        // consumeLogoutResponse.
                        mProgressDialog.dismiss();
                        consumeLogoutResponse(ApiResponse.success(response.body()));
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        Log.e("ToraError", "Error : " + t.toString());
                        consumeLogoutResponse(ApiResponse.error(t));
                        mProgressDialog.dismiss();
                    }
                });
            }
        }
    };

    /**
     * Same state handling as consumeResponse, but SUCCESS goes to the logout renderer.
     */
    private void consumeLogoutResponse(ApiResponse apiResponse) {

        // ERROR leaves the stored login untouched, so the user stays signed in and can try again.
        switch (apiResponse.status) {

            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                renderLogoutSuccessResponse(apiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                Toast.makeText(this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * On a CODE_200 status it clears the login, signs out of Google and opens the login screen;
     * any other status only shows a toast.
     */
    private void renderLogoutSuccessResponse(ApiResponse response) {

        // statusObj must be non-null; only a JSON null status takes the generic error path.
        if (!response.statusObj.isJsonNull()) {

            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                // Clearing removes every entry in loginPrefName; the module list saved under the
                // modules preferences is left as it is.
                SharedPreferences.Editor editor = getSharedPreferences("loginPrefName", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();
                // The sign-out client is built with default sign-in and email scope; signOut acts
                // on the device's Google sign-in state for this app.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();
                mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
                // Sign-out runs in the background with an empty listener, and the activity moves
                // on without waiting for it to finish.
                mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
                // The toast is shown before the screen change, so it stays visible over the login
                // screen.
                Toast.makeText(this, R.string.logout_message, Toast.LENGTH_SHORT).show();
                Intent loginscreen = new Intent(DashboardActivity.this, LoginActivity.class);
                // CLEAR_TASK with NEW_TASK removes every activity in the task, so back from the
                // login screen cannot return to this dashboard.
                loginscreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginscreen);
                // finish also ends this activity directly, in addition to the task clear above.
                finish();

            } else {
                // else display error message
                Toast.makeText(this, "Error to fetch value", Toast.LENGTH_SHORT).show();
            }

        } else {
            // A JSON null status shows the generic error string and keeps the user signed in.
            Toast.makeText(this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }
}
