/*
 * Hosts the parent dashboard. It has one container that is swapped between page fragments, a
 * bottom navigation bar, a drawer that lists the parent's children, and the handlers for Razorpay
 * checkout results. On creation it reads the stored login and requests the children and the
 * enabled modules at the same time. The first child becomes selected and opens Home, while the
 * modules response reveals bottom tabs and triggers a privileges request. Fragments navigate by
 * calling back with a page key, and fee or report screens register the item before checkout so the
 * success handler can report it. Login, selected child, child list, modules and privileges pass
 * between screens through shared preferences.
 */
package com.soldanor.hogwarts.parentDashboard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.ApiCallInterface;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.commonFragments.AnnoncementFragment;
import com.soldanor.hogwarts.commonFragments.AudioFragment;
import com.soldanor.hogwarts.commonFragments.CalendarFragment;
import com.soldanor.hogwarts.commonFragments.ChangePasswordFragment;
import com.soldanor.hogwarts.commonFragments.ChapterContentFragment;
import com.soldanor.hogwarts.commonFragments.ChapterContentViewFragment;
import com.soldanor.hogwarts.commonFragments.ChapterFragment;
import com.soldanor.hogwarts.commonFragments.ChatContactFragment;
import com.soldanor.hogwarts.commonFragments.ChatFragment;
import com.soldanor.hogwarts.commonFragments.ChatListFragment;
import com.soldanor.hogwarts.commonFragments.EditProfileFragment;
import com.soldanor.hogwarts.commonFragments.GalleryFragment;
import com.soldanor.hogwarts.commonFragments.HomeFragment;
import com.soldanor.hogwarts.commonFragments.LessonPlanFragment;
import com.soldanor.hogwarts.commonFragments.MyClassFragment;
import com.soldanor.hogwarts.commonFragments.ProfileFragment;
import com.soldanor.hogwarts.commonFragments.TimetableFragment;
import com.soldanor.hogwarts.commonFragments.models.ProfileParcelable;
import com.soldanor.hogwarts.login.LoginActivity;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentFragments.AttendExamFragment;
import com.soldanor.hogwarts.parentFragments.CertificateRequestFragment;
import com.soldanor.hogwarts.parentFragments.ChildAttendanceFragment;
import com.soldanor.hogwarts.parentFragments.ChildCategoryFragment;
import com.soldanor.hogwarts.parentFragments.ExamListFragment;
import com.soldanor.hogwarts.parentFragments.FeeFragment;
import com.soldanor.hogwarts.parentFragments.LeaveFragment;
import com.soldanor.hogwarts.parentFragments.LibraryAvailableFragment;
import com.soldanor.hogwarts.parentFragments.LibraryCheckoutFragment;
import com.soldanor.hogwarts.parentFragments.MyVideoClassFragment;
import com.soldanor.hogwarts.parentFragments.PdfReportFragment;
import com.soldanor.hogwarts.parentFragments.PdfViewerFragment;
import com.soldanor.hogwarts.parentFragments.RemarksFragment;
import com.soldanor.hogwarts.parentFragments.ReportTypesFragment;
import com.soldanor.hogwarts.parentFragments.ToraReportFragment;
import com.soldanor.hogwarts.parentFragments.models.FeeCategory;
import com.soldanor.hogwarts.parentFragments.models.ToraReportModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance plays three callback roles. As ParentDashboardAdapter.ItemListener it receives
 * child taps in the drawer. As OnFragmentInteractionListener it receives navigation and
 * payment-item calls from fragments. As PaymentResultWithDataListener it receives checkout
 * outcomes. The fields below are shared by all three roles.
 */
public class ParentDashboardActivity extends AppCompatActivity implements ParentDashboardAdapter.ItemListener, OnFragmentInteractionListener, PaymentResultWithDataListener {
    /**
     * Each field holds the last instance created for its page by addBaseFragment or the map-based
     * onFragmentInteraction. Before use, the payment handler reassigns mFeeFragment and
     * mToraReportFragment from whatever the container currently shows.
     */
    private HomeFragment mHomeFragment;
    private ChildCategoryFragment mChildCategoryFragment;
    private ChatFragment mChatFragment;
    private FeeFragment mFeeFragment;
    private TimetableFragment mTimetableFragment;
    private ExamListFragment mExamListFragment;
    private LessonPlanFragment mLessonPlanFragment;
    private LeaveFragment mLeaveFragment;
    private RemarksFragment mRemarksFragment;
    private ChildAttendanceFragment mChildAttendanceFragment;
    private PdfReportFragment mPdfReportFragment;
    private ChatListFragment mChatListFragment;
    private CalendarFragment mCalendarFragment;
    private MyClassFragment mMyClassFragment;
    private ChapterContentViewFragment mChapterContentViewFragment;
    private AttendExamFragment mAttendExamFragment;
    private ChapterContentFragment mChapterContentFragment;
    private EditProfileFragment mEditProfileFragment;
    private ProfileFragment mProfileFragment;
    private ChapterFragment mChapterFragment;
    private PdfViewerFragment mPdfViewerFragment;
    private AudioFragment mAudioFragment;
    private GalleryFragment mGalleryFragment;
    private ChatContactFragment mChatContactFragment;
    private AnnoncementFragment mAnnoncementFragment;
    private ReportTypesFragment mReportTypeFragment;
    private ToraReportFragment mToraReportFragment;
    private LibraryAvailableFragment mLibraryAvailableFragment;
    private LibraryCheckoutFragment mLibraryCheckoutFragment;
    private CertificateRequestFragment mCertificateRequestFragment;
    private ChangePasswordFragment mChangePasswordFragment;
    private MyVideoClassFragment mMyVideoClassFragment;

    /**
     * Every navigation call rewrites the toolbar background and headerTitle. headerProfileImage is
     * set to GONE on each navigation and is made visible nowhere in this class.
     */
    Toolbar toolbar;
    ImageView headerProfileImage;
    TextView headerTitle;

    /**
     * Reused in turn for the login, child and child-list preference files. Each use reopens it
     * first, so no code may rely on which file it points at.
     */
    SharedPreferences mPreferencesReader;
    DrawerLayout drawerLayout;
    RecyclerView mRecyclerView;
    /**
     * Created in serverCall, which onCreate reaches through initNavigationDrawer. Every consume
     * method calls show or dismiss on it, so none of them may run before serverCall.
     */
    ProgressDialog mProgressDialog;
    /**
     * Login loaded once in serverCall and reused by logoutApp and getFeature. onPaymentSuccess and
     * onOptionsItemSelected reread their own local copy from preferences instead.
     */
    LoginData restoredMyData;

    /**
     * Drawer header views that setNavHeader fills with the selected child's name and class name.
     */
    TextView childName, childClass,editProfile;
    ImageView childProfileImage;
    Button logout;

    BottomNavigationView bottomNavigationView;

    GoogleSignInClient mGoogleSignInClient;

    /**
     * Maps each bottom tab to a page key for addBaseFragment; the category tab uses the key
     * parentHome, which shows ChildCategoryFragment. Returning true marks the tab as selected.
     * Returning false for any other id leaves the selection unchanged.
     */
    BottomNavigationView.OnNavigationItemSelectedListener btmNavigate
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_category:
                    addBaseFragment("parentHome", "Category");
                    return true;
                case R.id.action_chat:
                    addBaseFragment("chat", "Chat");
                    return true;
                case R.id.action_calendar:
                    addBaseFragment("calendar", "Calendar");
                    return true;
                case R.id.action_onlineclass:
                    addBaseFragment("videoClass", "Online Class");
                    return true;
                case R.id.action_myclass:
                    addBaseFragment("myClass", "My Class");
                    return true;
            }
            return false;
        }
    };

    /**
     * Set by onFeeFragmentInteraction or onToraReportFragmentInteraction just before checkout.
     * isReport decides which item onPaymentSuccess sends and which fragment
     * renderPaymentSuccessResponse refreshes, so the most recent of those two calls wins.
     */
    FeeCategory currentItem;
    ToraReportModel toraReportItem;
    boolean isReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_dashboard);

        toolbar = findViewById(R.id.toolbar);
        headerProfileImage = findViewById(R.id.headerProfilePic);
        headerTitle = findViewById(R.id.headerTitle);

        bottomNavigationView = findViewById(R.id.bottomnav);
        // The four optional tabs start hidden, so only category is visible until the modules
        // response names the others and setList reveals them.
        bottomNavigationView.getMenu().findItem(R.id.action_calendar).setVisible(false);
        bottomNavigationView.getMenu().findItem(R.id.action_chat).setVisible(false);
        bottomNavigationView.getMenu().findItem(R.id.action_myclass).setVisible(false);
        bottomNavigationView.getMenu().findItem(R.id.action_onlineclass).setVisible(false);

        // Category is selected before the listener is attached, so btmNavigate does not run and no
        // page opens here. Home is opened later by setNavHeader once the children have loaded.
        bottomNavigationView.setSelectedItemId(R.id.action_category);
        bottomNavigationView.setOnNavigationItemSelectedListener(btmNavigate);

        // The toolbar must already be the action bar when initNavigationDrawer runs, because that
        // method ties the drawer toggle to the toolbar and then starts the network calls.
        setSupportActionBar(toolbar);

        initNavigationDrawer();
    }

    /**
     * Reveals bottom tabs by module name: chat, calendar, videoClass and classroomSetup each map
     * to one tab, and other names are ignored. Tabs are only made visible here, never hidden, so a
     * later call with fewer modules leaves earlier tabs shown. For example, a list of chat and
     * fees shows just the chat tab next to category.
     */
    private void setList(ArrayList<String> mList) {
        for (int i = 0; i < mList.size(); i++) {
            switch (mList.get(i)) {
                case "chat":
                    bottomNavigationView.getMenu().findItem(R.id.action_chat).setVisible(true);
                    break;
                case "calendar":
                    bottomNavigationView.getMenu().findItem(R.id.action_calendar).setVisible(true);
                    break;
                case "videoClass":
                    bottomNavigationView.getMenu().findItem(R.id.action_onlineclass).setVisible(true);
                    break;
                case "classroomSetup":
                    bottomNavigationView.getMenu().findItem(R.id.action_myclass).setVisible(true);
                    break;
            }
        }
    }

    /**
     * Shows the page for a key in the single container frame_child_container. Each call first
     * resets the toolbar to white, hides the header image and sets the title. It then creates a
     * new fragment and replaces the container, unless a fragment of that class is already there.
     * Skipping the replace keeps the page and its state, so tapping the current tab again only
     * updates the header. The key home and any unknown key both open HomeFragment.
     */
    private void addBaseFragment(String page, String title) {
        toolbar.setBackground(getDrawable(R.color.white));
        headerProfileImage.setVisibility(View.GONE);

        // The fragment currently in the container is read once, before the switch, so each case
        // can compare its class with the class it would create.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_child_container);

        headerTitle.setText(title);

        switch (page) {
            case "parentHome":
                if (!(fragment instanceof ChildCategoryFragment)) {
                    mChildCategoryFragment = new ChildCategoryFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // commitAllowingStateLoss lets this run from network callbacks and click
                    // listeners even after the activity has saved its state, at the cost of the
                    // change being absent if that state is later restored.
                    fragmentTransaction.replace(R.id.frame_child_container, mChildCategoryFragment, ChildCategoryFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;

            case "chat":
                if (!(fragment instanceof ChatListFragment)) {
                    mChatListFragment = new ChatListFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mChatListFragment, ChatListFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;

            case "calendar":
                if (!(fragment instanceof CalendarFragment)) {
                    mCalendarFragment = new CalendarFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mCalendarFragment, CalendarFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;

            // childProfile replaces the white toolbar with the primary color. It reads the
            // selected child from childPrefName, which setNavHeader writes, and passes that
            // child's id as the profile id.
            case "childProfile":
                toolbar.setBackground(getDrawable(R.color.primary));
                SharedPreferences preferences = getSharedPreferences("childPrefName", MODE_PRIVATE);
                String child = preferences.getString("childPrefKey", null);
                ChildModel currentChild = ChildModel.create(child);

                // A new ProfileFragment is built in both branches, so the profile reloads with the
                // stored child's id even when a profile page is already showing, for example after
                // a child switch.
                if (!(fragment instanceof ProfileFragment)) {
                    mProfileFragment = new ProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", currentChild.id);
                    mProfileFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mProfileFragment, ProfileFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                } else {
                    mProfileFragment = new ProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", currentChild.id);
                    mProfileFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mProfileFragment, ProfileFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;

            case "fees":
                if (!(fragment instanceof FeeFragment)) {
                    mFeeFragment = new FeeFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mFeeFragment, FeeFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "timetable":
                if (!(fragment instanceof TimetableFragment)) {
                    mTimetableFragment = new TimetableFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mTimetableFragment, TimetableFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "exam":
                if (!(fragment instanceof ExamListFragment)) {
                    mExamListFragment = new ExamListFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mExamListFragment, ExamListFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "lessonPlan":
                if (!(fragment instanceof LessonPlanFragment)) {
                    mLessonPlanFragment = new LessonPlanFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mLessonPlanFragment, LessonPlanFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "leaveRequest":
                if (!(fragment instanceof LeaveFragment)) {
                    mLeaveFragment = new LeaveFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mLeaveFragment, LeaveFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "remarks":
                if (!(fragment instanceof RemarksFragment)) {
                    mRemarksFragment = new RemarksFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mRemarksFragment, RemarksFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "childAttendance":
                if (!(fragment instanceof ChildAttendanceFragment)) {
                    mChildAttendanceFragment = new ChildAttendanceFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mChildAttendanceFragment, ChildAttendanceFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "broadcastMessages":
                if (!(fragment instanceof AnnoncementFragment)) {
                    mAnnoncementFragment = new AnnoncementFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mAnnoncementFragment, AnnoncementFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "reports":
                if (!(fragment instanceof ReportTypesFragment)) {
                    mReportTypeFragment = new ReportTypesFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mReportTypeFragment, ReportTypesFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "pdfReports":
                if (!(fragment instanceof PdfReportFragment)) {
                    mPdfReportFragment = new PdfReportFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mPdfReportFragment, PdfReportFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;

            case "toraReports":
                if (!(fragment instanceof ToraReportFragment)) {
                    mToraReportFragment = new ToraReportFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mToraReportFragment, ToraReportFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;

            case "myClass":
                if (!(fragment instanceof MyClassFragment)) {
                    mMyClassFragment = new MyClassFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mMyClassFragment, MyClassFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "contentView":
                if (!(fragment instanceof ChapterContentViewFragment)) {
                    mChapterContentViewFragment = new ChapterContentViewFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mChapterContentViewFragment, ChapterContentViewFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "gallery":
                if (!(fragment instanceof GalleryFragment)) {
                    mGalleryFragment = new GalleryFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mGalleryFragment, GalleryFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "audio":
                if (!(fragment instanceof AudioFragment)) {
                    mAudioFragment = new AudioFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mAudioFragment, AudioFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "changePassword":
                if (!(fragment instanceof ChangePasswordFragment)) {
                    mChangePasswordFragment = new ChangePasswordFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mChangePasswordFragment, ChangePasswordFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "certificateRequest":
                if (!(fragment instanceof CertificateRequestFragment)) {
                    mCertificateRequestFragment = new CertificateRequestFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mCertificateRequestFragment, CertificateRequestFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "library":
                if (!(fragment instanceof LibraryCheckoutFragment)) {
                    mLibraryCheckoutFragment = new LibraryCheckoutFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mLibraryCheckoutFragment, LibraryCheckoutFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "libraryAvailable":
                if (!(fragment instanceof LibraryAvailableFragment)) {
                    mLibraryAvailableFragment = new LibraryAvailableFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mLibraryAvailableFragment, LibraryAvailableFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "home":
                if (!(fragment instanceof HomeFragment)) {
                    mHomeFragment = new HomeFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mHomeFragment, HomeFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "videoClass":
                if (!(fragment instanceof MyVideoClassFragment)) {
                    mMyVideoClassFragment = new MyVideoClassFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mMyVideoClassFragment, MyVideoClassFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            // Any unrecognised key, such as a mistyped page from a fragment, opens HomeFragment
            // instead of leaving the container unchanged.
            default:
                if (!(fragment instanceof HomeFragment)) {
                    mHomeFragment = new HomeFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mHomeFragment, HomeFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
        }
    }

    /**
     * Plain navigation from fragments: page and title go straight to addBaseFragment, so the keys
     * that method accepts are the ones a fragment may send here.
     */
    @Override
    public void onFragmentInteraction(String page, String title) {
        addBaseFragment(page, title);
    }

    /**
     * Map-based navigation for pages that need arguments. "page" and "title" must be present and
     * non-null, because toString on a missing key throws NullPointerException. Each page reads its
     * own keys the same way. chatMessage needs receiver_id, receiver_name, type and group_id.
     * content needs id, type and classroomId. pdfViewer needs id and url. editProfile needs a
     * ProfileParcelable under profileUser. ccavenueWebView goes to the payment stand-in. Unknown pages
     * fall back to HomeFragment.
     */
    @Override
    public void onFragmentInteraction(HashMap<String, Object> param) {
        toolbar.setBackground(getDrawable(R.color.white));
        headerProfileImage.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_child_container);

        // An empty title is shown as the text Empty Title, so the header is never left blank.
        if (TextUtils.isEmpty(param.get("title").toString()))
            headerTitle.setText("Empty Title");
        else
            headerTitle.setText(param.get("title").toString());

        // This method has its own set of keys, separate from addBaseFragment's. A key known only
        // there, such as fees, falls to the default Home branch here.
        switch (param.get("page").toString()) {
            case "profile":
                // profile uses the primary toolbar color and needs id. Whichever fragment is
                // showing, a fresh ProfileFragment is built, so a different user id is always
                // loaded.
                toolbar.setBackground(getDrawable(R.color.primary));

                if (!(fragment instanceof EditProfileFragment)) {
                    mProfileFragment = new ProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", param.get("id").toString());
                    mProfileFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mProfileFragment, ProfileFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                } else {
                    mProfileFragment = new ProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", param.get("id").toString());
                    mProfileFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mProfileFragment, ProfileFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            // As in addBaseFragment, the pages below are replaced only when a fragment of another
            // class is showing. New arguments sent while the same class is shown change only the
            // header title. chatContact needs type.
            case "chatContact":
                if (!(fragment instanceof ChatContactFragment)) {
                    mChatContactFragment = new ChatContactFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", param.get("type").toString());
                    mChatContactFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mChatContactFragment, ChatContactFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "chatMessage":
                if (!(fragment instanceof ChatFragment)) {
                    mChatFragment = new ChatFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("receiver_id", param.get("receiver_id").toString());
                    bundle.putString("receiver_name", param.get("receiver_name").toString());
                    bundle.putString("type", param.get("type").toString());
                    bundle.putString("group_id", param.get("group_id").toString());
                    mChatFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mChatFragment, ChatFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            // attendExam needs examId, which is passed into the bundle unchanged.
            case "attendExam":
                if (!(fragment instanceof AttendExamFragment)) {
                    mAttendExamFragment = new AttendExamFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("examId", param.get("examId").toString());
                    mAttendExamFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mAttendExamFragment, AttendExamFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            // chapter needs id, which is passed into the bundle unchanged.
            case "chapter":
                if (!(fragment instanceof ChapterFragment)) {
                    mChapterFragment = new ChapterFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", param.get("id").toString());
                    mChapterFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mChapterFragment, ChapterFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "pdfViewer":
                if (!(fragment instanceof PdfViewerFragment)) {
                    mPdfViewerFragment = new PdfViewerFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", param.get("id").toString());
                    bundle.putString("url", param.get("url").toString());
                    mPdfViewerFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mPdfViewerFragment, PdfViewerFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "content":
                if (!(fragment instanceof ChapterContentFragment)) {
                    mChapterContentFragment = new ChapterContentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", param.get("id").toString());
                    bundle.putString("type", param.get("type").toString());
                    bundle.putString("classroomId", param.get("classroomId").toString());
                    mChapterContentFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mChapterContentFragment, ChapterContentFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "editProfile":
                if (!(fragment instanceof EditProfileFragment)) {
                    mEditProfileFragment = new EditProfileFragment();
                    Bundle bundle = new Bundle();
                    // The cast throws ClassCastException if profileUser holds any other type. A
                    // missing key puts null into the bundle.
                    bundle.putParcelable("profileUser", (ProfileParcelable) param.get("profileUser"));
                    mEditProfileFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mEditProfileFragment, EditProfileFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
            case "ccavenueWebView":
                // Checkout receives the whole map, page and title included, as its JSON options
                // and opens from this activity. Its outcome comes back through onPaymentSuccess or
                // onPaymentError below.
                new Checkout().open(this, new JSONObject(param));
                break;
            default:
                if (!(fragment instanceof HomeFragment)) {
                    mHomeFragment = new HomeFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_child_container, mHomeFragment, HomeFragment.class.getSimpleName()).commitAllowingStateLoss();
                    if (getSupportFragmentManager().getFragments().size() > 0) {
                        fragmentTransaction.addToBackStack(null);
                    }
                }
                break;
        }
    }

    /**
     * Called by the fee screen before checkout. Clearing isReport makes the payment handlers use
     * this item and refresh FeeFragment.
     */
    @Override
    public void onFeeFragmentInteraction(FeeCategory item) {
        isReport = false;
        currentItem = item;
    }

    /**
     * Report counterpart of onFeeFragmentInteraction. Setting isReport routes the next payment to
     * toraReportItem and to a ToraReportFragment refresh.
     */
    @Override
    public void onToraReportFragmentInteraction(ToraReportModel item) {
        isReport = true;
        toraReportItem = item;
    }

    /**
     * color is passed to getDrawable, so it has to be a drawable or color resource id.
     */
    @Override
    public void updateHeader(String title, int color) {
        headerTitle.setText(title);
        toolbar.setBackground(getDrawable(color));
    }

    /**
     * Called by Razorpay after checkout succeeds. It sends the order id, payment id and signature,
     * together with the amount and id of currentItem (of toraReportItem when isReport), to the server so the payment is
     * recorded. Login and selected child are reread from preferences. Without a stored login it
     * returns quietly, and any exception while building the request is logged and shown as an error.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        try {
            // Login is reread here rather than taken from the restoredMyData field, so a login
            // stored after serverCall ran is still used.
            mPreferencesReader = getSharedPreferences("loginPrefName", MODE_PRIVATE);
            String myData = mPreferencesReader.getString("loginPrefKey", null);

            LoginData restoredMyData = LoginData.create(myData);
            if (restoredMyData == null || restoredMyData.getName() == null)
                return;

            // The selected child comes from childPrefName, which setNavHeader writes. Its id and
            // schoolId fill student_id and school_id in the body.
            mPreferencesReader = getSharedPreferences("childPrefName", MODE_PRIVATE);
            String child = mPreferencesReader.getString("childPrefKey", null);
            ChildModel currentChild = ChildModel.create(child);

            HashMap<String, String> header_params = new HashMap<>();
            // Every request in this class sends the same three headers: the auth token, a JSON
            // content type and the user id.
            header_params.put("x-auth-token", restoredMyData.getAuth_token());
            header_params.put("Content-Type", "application/json");
            header_params.put("x-auth-userid", restoredMyData.getUserId());

            // The body combines the checkout's order id, payment id and signature with the item
            // being paid, the logged-in user and the selected child.
            HashMap<String, String> body = new HashMap<>();
            body.put("order_id", paymentData.getOrderId());
            body.put("payment_id", paymentData.getPaymentId());
            body.put("signature", paymentData.getSignature());
            // The amount goes through Double.toString, so an amount of 1500 is sent as 1500.0. The
            // matching item must have been set by its interaction callback. Otherwise the null
            // dereference is caught by the catch below.
            body.put("amount", Double.toString(isReport ? toraReportItem.getAmount() : currentItem.getAmount()));
            // feeIds takes the single id string returned by the chosen item's getId.
            body.put("feeIds", isReport ? toraReportItem.getId() : currentItem.getId());
            body.put("user_id", restoredMyData.getUserId());
            body.put("student_id", currentChild.id);
            body.put("school_id", currentChild.schoolId);

            ApiCallInterface apiCallInterface = RetrofitClientInstance.getApiCallInterface();
            // LOADING shows the shared dialog before the request is queued. Both callbacks dismiss
            // it and pass their result on to consumePaymentResponse.
            consumePaymentResponse(ApiResponse.loading());
            apiCallInterface.updatePayment(header_params, body)
                    .enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                            mProgressDialog.dismiss();
                            consumePaymentResponse(ApiResponse.success(response.body()));
                        }

                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            Log.e("ToraError", "Error : " + t.toString());
                            consumePaymentResponse(ApiResponse.error(t));
                            mProgressDialog.dismiss();
                        }
                    });

        } catch (Exception e) {
            // Any exception while building the request, such as a missing item or child, becomes
            // an ERROR response, so the dialog is dismissed and the generic error toast appears.
            Log.e("ToraError", "Exception in onPaymentError", e);
            consumePaymentResponse(ApiResponse.error(e));
        }
    }

    /**
     * Routes the three ApiResponse states. LOADING shows the shared dialog, SUCCESS dismisses it
     * and inspects the body, and ERROR dismisses it and shows the generic error string. The other
     * four consume methods have the same shape and differ only in their render step.
     */
    private void consumePaymentResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;
            case SUCCESS:
                mProgressDialog.dismiss();
                renderPaymentSuccessResponse(apiResponse);
                break;
            case ERROR:
                mProgressDialog.dismiss();
                Toast.makeText(ParentDashboardActivity.this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * A body counts as a response when statusObj is not JSON null and its code equals
     * Urls.CODE_200. A non-null data object then brings the success toast and a refresh of the
     * screen that started the payment. According to isReport, the container's fragment is cast to
     * ToraReportFragment or FeeFragment, so the page shown at that moment must be of that class or
     * the cast throws. A code other than CODE_200 shows a fetch error, and a null status shows the
     * generic error.
     */
    private void renderPaymentSuccessResponse(ApiResponse response) {
        if (!response.statusObj.isJsonNull()) {
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                JsonObject jsonObject = (JsonObject) response.dataObj.get("data");

                if (jsonObject != null && !jsonObject.isJsonNull()) {
                    Toast.makeText(ParentDashboardActivity.this, "Payment Successfull", Toast.LENGTH_SHORT).show();
                    if (isReport) {
                        mToraReportFragment = (ToraReportFragment) getSupportFragmentManager().findFragmentById(R.id.frame_child_container);
                        if (mToraReportFragment != null) {
                            mToraReportFragment.fetchPdfReports();
                        }
                    } else {
                        mFeeFragment = (FeeFragment) getSupportFragmentManager().findFragmentById(R.id.frame_child_container);
                        if (mFeeFragment != null) {
                            mFeeFragment.fetchFeeList();
                        }
                    }
                }

            } else {
                Toast.makeText(ParentDashboardActivity.this, "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ParentDashboardActivity.this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Razorpay error code and its description are both shown as received. currentItem and
     * isReport keep their values.
     */
    @Override
    public void onPaymentError(int code, String description, PaymentData paymentData) {
        try {
            Toast.makeText(this, "Payment failed: " + code + " " + description, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("ToraError", "Exception in onPaymentError", e);
        }
    }

    /**
     * The exam list always returns to the category page instead of popping, whether or not the
     * back stack has entries. For any other page, an empty back stack falls to the default
     * handling and a non-empty one pops its latest entry.
     */
    @Override
    public void onBackPressed() {

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_child_container);
            if (fragment instanceof ExamListFragment) {
                addBaseFragment("parentHome", "Category");
            } else {
                // With no entries left, the default handling runs for the current activity.
                super.onBackPressed();
            }
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_child_container);
            if (fragment instanceof ExamListFragment) {
                addBaseFragment("parentHome", "Category");
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }

    }

    /**
     * Binds the drawer header views (child list, selected child, edit and logout buttons) and
     * installs the drawer toggle. It ends by calling serverCall, so it also starts the initial
     * data loading. It must run after setSupportActionBar, because the toggle is built on the
     * toolbar.
     */
    public void initNavigationDrawer() {
        NavigationView navigationView = findViewById(R.id.navigation_view);
        // Header index 0 is the layout that holds every drawer view looked up below.
        View view = navigationView.getHeaderView(0);

        mRecyclerView = view.findViewById(R.id.recycler_view_child);
        childName = view.findViewById(R.id.txt_child_name);
        childClass = view.findViewById(R.id.txt_child_class_name);
        childProfileImage = view.findViewById(R.id.image_my_child);
        editProfile = view.findViewById(R.id.editProfile);
        // The edit button opens the selected child's profile, and the logout button starts the
        // server logout; both listeners are fields defined further down.
        editProfile.setOnClickListener(gotoChildProfile);
        logout = view.findViewById(R.id.logout);
        logout.setOnClickListener(logoutApp);

        drawerLayout = findViewById(R.id.drawer);

        // Both overrides only call through to the toggle's default behaviour.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
            }
        };

        // With the built-in indicator off, the toolbar shows the menu drawable, and the click
        // listener below is what opens the drawer.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens from the start edge, matching the side that gotoChildProfile closes.
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        drawerToggle.setHomeAsUpIndicator(R.drawable.menu);

        drawerLayout.addDrawerListener(drawerToggle);
        // syncState aligns the toggle with whether the drawer is currently open or closed.
        drawerToggle.syncState();
        serverCall();
    }

    /**
     * Opens the selected child's profile and closes the drawer.
     */
    View.OnClickListener gotoChildProfile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addBaseFragment("childProfile", "Child Profile");
            drawerLayout.closeDrawer(Gravity.START);
        }
    };

    /**
     * Uses the restoredMyData field loaded in serverCall, so without a stored login the tap does
     * nothing. The server logout runs first. Preferences are cleared only when the server answers
     * with CODE_200, so a failed request keeps the user logged in locally.
     */
    View.OnClickListener logoutApp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (restoredMyData == null || restoredMyData.getName() == null)
                return;

            HashMap<String, String> header_params = new HashMap<>();
            header_params.put("x-auth-token", restoredMyData.getAuth_token());
            header_params.put("Content-Type", "application/json");
            header_params.put("x-auth-userid", restoredMyData.getUserId());

            ApiCallInterface apiCallInterface = RetrofitClientInstance.getApiCallInterface();
            consumeLogoutResponse(ApiResponse.loading());

            apiCallInterface.logout(header_params)
                    .enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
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
    };

    /**
     * Creates the shared progress dialog before anything else, so the consume methods can use it
     * even if no login is stored and the method returns early. With a login it sends two requests
     * at once, one for the children and one for the modules. Each response dismisses the same
     * dialog, so the dialog can close while the other call is still pending.
     */
    private void serverCall() {
        mProgressDialog = Constant.getProgressDialog(ParentDashboardActivity.this, "Please wait...");
        mPreferencesReader = getSharedPreferences("loginPrefName", MODE_PRIVATE);
        String myData = mPreferencesReader.getString("loginPrefKey", null);
        // Kept in the field so that logoutApp and getFeature can reuse the same login later.
        restoredMyData = LoginData.create(myData);

        if (restoredMyData == null || restoredMyData.getName() == null)
            return;

        HashMap<String, String> header_params = new HashMap<>();
        header_params.put("x-auth-token", restoredMyData.getAuth_token());
        header_params.put("Content-Type", "application/json");
        header_params.put("x-auth-userid", restoredMyData.getUserId());

        ApiCallInterface apiCallInterface = RetrofitClientInstance.getApiCallInterface();
        consumeResponse(ApiResponse.loading());

        // The children response goes to consumeResponse, whose success path selects the first
        // child and opens Home.
        apiCallInterface.getMyChild(header_params)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        mProgressDialog.dismiss();
                        consumeResponse(ApiResponse.success(response.body()));
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        Log.e("ToraError", "Error : " + t.toString());
                        consumeResponse(ApiResponse.error(t));
                        mProgressDialog.dismiss();
                    }
                });


        // The module request body holds schoolId from the login, roles as the login's role id
        // list, and type mobile, for example schoolId, roles [a, b] and type mobile.
        List<String> roleIds = restoredMyData.getUser_obj().getRole_id();
        HashMap<String, Object> param = new HashMap<>();
        param.put("schoolId", restoredMyData.getSchool_id());
        param.put("roles", roleIds);
        param.put("type", "mobile");

        consumeModuleResponse(ApiResponse.loading());
        apiCallInterface.getModules(header_params, param)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        mProgressDialog.dismiss();
                        consumeModuleResponse(ApiResponse.success(response.body()));

                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        Log.e("ToraError", "Error : " + t.toString());
                        consumeModuleResponse(ApiResponse.error(t));
                        mProgressDialog.dismiss();
                    }
                });
    }

    /**
     * Same state handling as consumePaymentResponse, rendering the module list on success.
     */
    private void consumeModuleResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;
            case SUCCESS:
                mProgressDialog.dismiss();
                renderModuleSuccessResponse(apiResponse);
                break;
            case ERROR:
                mProgressDialog.dismiss();
                Toast.makeText(ParentDashboardActivity.this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Turns the data array of module names into plain strings and stores them as a JSON array in
     * the modules preferences. It then requests privileges for those modules and reveals the
     * matching tabs. A missing data array changes nothing and shows no message.
     */
    private void renderModuleSuccessResponse(ApiResponse response) {
        if (!response.statusObj.isJsonNull()) {
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                JsonArray jaModule = (JsonArray) response.dataObj.get("data");
                ArrayList<String> moduleList = new ArrayList<>();
                if (jaModule != null) {
                    for (int i = 0; i < jaModule.size(); i++) {
                        // toString on a JSON string keeps its quotes, and the substring drops the
                        // first and last character. For example, the element "chat" becomes chat.
                        // A non-string element would lose its own first and last characters
                        // instead.
                        String name = jaModule.get(i).toString();
                        moduleList.add(name.substring(1, name.length() - 1));
                    }

                    Gson gson = new Gson();
                    String json = gson.toJson(moduleList);

                    SharedPreferences sharedPreferences = getSharedPreferences("modules", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("modules", json);
                    // commit writes synchronously, so the module list is stored before getFeature
                    // and setList run.
                    editor.commit();

                    // Privileges are requested for exactly the names just stored, and the tabs are
                    // revealed from the same list.
                    getFeature(moduleList);
                    setList(moduleList);
                }

            } else {
                Toast.makeText(ParentDashboardActivity.this, "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ParentDashboardActivity.this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests privileges for the given modules with the same headers, school id and role list as
     * serverCall, plus the module names. It relies on restoredMyData set by serverCall and sends
     * nothing when no login was stored.
     */
    private void getFeature(ArrayList<String> moduleList) {
        if (restoredMyData == null || restoredMyData.getName() == null)
            return;

        HashMap<String, String> header_params = new HashMap<>();
        header_params.put("x-auth-token", restoredMyData.getAuth_token());
        header_params.put("Content-Type", "application/json");
        header_params.put("x-auth-userid", restoredMyData.getUserId());

        List<String> roleIds = restoredMyData.getUser_obj().getRole_id();
        HashMap<String, Object> param = new HashMap<>();
        param.put("module", moduleList);
        param.put("schoolId", restoredMyData.getSchool_id());
        param.put("roles", roleIds);
        param.put("type", "mobile");

        ApiCallInterface apiCallInterface = RetrofitClientInstance.getApiCallInterface();
        consumeFeaturesResponse(ApiResponse.loading());
        apiCallInterface.getFeatures(header_params, param)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        mProgressDialog.dismiss();
                        consumeFeaturesResponse(ApiResponse.success(response.body()));
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        Log.e("ToraError", "Error : " + t.toString());
                        consumeFeaturesResponse(ApiResponse.error(t));
                        mProgressDialog.dismiss();

                    }
                });
    }

    /**
     * Same state handling as consumePaymentResponse, storing privileges on success.
     */
    private void consumeFeaturesResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;
            case SUCCESS:
                mProgressDialog.dismiss();
                renderFeaturesSuccessResponse(apiResponse);
                break;
            case ERROR:
                mProgressDialog.dismiss();
                Toast.makeText(ParentDashboardActivity.this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * With CODE_200 and isSuccess true, the priv object is stored as JSON text in the priv
     * preferences. With isSuccess false, any earlier priv value is kept and nothing is shown.
     */
    private void renderFeaturesSuccessResponse(ApiResponse response) {
        if (!response.statusObj.isJsonNull()) {
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                boolean isSuccess = response.dataObj.get("isSuccess").getAsBoolean();
                if (isSuccess) {
                    JsonObject priv = response.dataObj.get("priv").getAsJsonObject();

                    Gson gson = new Gson();
                    String json = gson.toJson(priv);

                    SharedPreferences sharedPreferences = getSharedPreferences("priv", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("priv", json);
                    editor.commit();
                }

            } else {
                Toast.makeText(ParentDashboardActivity.this, "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ParentDashboardActivity.this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same state handling as consumePaymentResponse, parsing the child list on success.
     */
    private void consumeResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;
            case SUCCESS:
                mProgressDialog.dismiss();
                renderSuccessResponse(apiResponse);
                break;
            case ERROR:
                mProgressDialog.dismiss();
                Toast.makeText(ParentDashboardActivity.this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Builds one ChildModel per element of data. Optional keys fall back to empty strings, false,
     * zero or the default profile when they are missing or null. The full list is serialized into
     * the childList preferences before setList runs, because setList removes the selected child
     * from the list it receives; the stored list therefore keeps every child. The first child in
     * the response becomes the selected one.
     */
    private void renderSuccessResponse(ApiResponse response) {
        if (!response.statusObj.isJsonNull()) {
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                JsonArray jaChild = (JsonArray) response.dataObj.get("data");
                ArrayList<ChildModel> childList = new ArrayList<>();
                if (jaChild != null) {
                    for (int i = 0; i < jaChild.size(); i++) {
                        JsonObject joChild = (JsonObject) jaChild.get(i);

                        // name, _id, school_id and gender are read with getAsString and no null
                        // check, so each child element must contain all four.
                        String name = joChild.get("name").getAsString();
                        String className = "";
                        String classId = "";
                        boolean isSignup = false, isNewAdmission = false;
                        String signupStatus = "", admissionStatus = "";

                        // admission_status is read only when signup_status is present, so
                        // isNewAdmission can be true only for a signed-up child whose admission
                        // status is new.
                        if (joChild.get("signup_status") != null && !joChild.get("signup_status").isJsonNull()) {
                            isSignup = true;
                            signupStatus = joChild.get("signup_status").getAsString();

                            if (joChild.get("admission_status") != null && !joChild.get("admission_status").isJsonNull()) {
                                admissionStatus = joChild.get("admission_status").getAsString();
                                if (admissionStatus.equals("new")) {
                                    isNewAdmission = true;
                                }
                            }
                        }

                        // Children with no class details keep empty class name and class id
                        // strings.
                        if (joChild.get("class_details") != null && !joChild.get("class_details").isJsonNull()) {
                            JsonObject classDetails = joChild.get("class_details").getAsJsonObject();
                            className = classDetails.get("name").getAsString();
                            classId = classDetails.get("_id").getAsString();
                        }

                        String id = joChild.get("_id").getAsString();
                        String shcoolId = joChild.get("school_id").getAsString();
                        // A child without profile_img keeps Constant.DEFAULT_PROFILE, which
                        // setNavHeader checks to choose the built-in drawable.
                        String profileImage = Constant.DEFAULT_PROFILE;
                        String gender = joChild.get("gender").getAsString();

                        if (joChild.get("profile_img") != null && !joChild.get("profile_img").isJsonNull()) {
                            profileImage = joChild.get("profile_img").getAsString();
                        }

                        boolean is_rte = false;
                        if (joChild.get("is_rte") != null && !joChild.get("is_rte").isJsonNull()) {
                            is_rte = joChild.get("is_rte").getAsBoolean();
                        }

                        // Counts only stars whose active flag is true: the stars active true,
                        // active false and active true give 2. Each star object must carry active.
                        int activeStars = 0;
                        if (joChild.get("stars") != null && !joChild.get("stars").isJsonNull()) {
                            JsonArray stars = joChild.get("stars").getAsJsonArray();
                            if (stars != null) {
                                for (int j = 0; j < stars.size(); j++) {
                                    JsonObject joStar = (JsonObject) stars.get(j);
                                    boolean active = joStar.get("active").getAsBoolean();
                                    if (active) {
                                        activeStars++;
                                    }
                                }
                            }
                        }

                        // The arguments follow the constructor order: name, className, id,
                        // schoolId, profileImage, classId, star count, signup and admission status
                        // strings, their two flags, gender and is_rte.
                        childList.add(new ChildModel(name, className, id, shcoolId, profileImage, classId, activeStars, signupStatus, admissionStatus, isSignup, isNewAdmission, gender, is_rte));
                    }

                    String json = ChildModel.serializeArray(childList);
                    SharedPreferences pref = getSharedPreferences("childList", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("childList", json);
                    editor.commit();

                    // An empty data array stores an empty list and leaves the drawer and the
                    // container untouched.
                    if (!childList.isEmpty()) {
                        setList(childList, childList.get(0));
                    }
                }
            } else {
                Toast.makeText(ParentDashboardActivity.this, "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ParentDashboardActivity.this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the drawer header with the given child and stores it as the selected child in
     * childPrefName, which the profile and payment code read. It then shows Home. The child is
     * saved before any Home fragment is created below.
     */
    private void setNavHeader(ChildModel item) {
        childName.setText(item.name);
        childClass.setText(item.className);

        // DEFAULT_PROFILE marks a child with no uploaded image, and that child gets the drawable
        // from item.defProfileImg. Any other value is a path appended to Urls.FILE_SERVER_URL.
        // Both are cropped to a circle and loaded with the application context.
        if (item.profileImage.equals(Constant.DEFAULT_PROFILE)) {
            Glide.with(getApplicationContext()).load(getResources().getDrawable(item.defProfileImg)).transform(new CircleCrop()).into(childProfileImage);
        } else {
            String photo = Urls.FILE_SERVER_URL + item.profileImage;
            Glide.with(getApplicationContext()).load(photo).transform(new CircleCrop()).into(childProfileImage);
        }

        String json = item.serialize();
        SharedPreferences pref = getSharedPreferences("childPrefName", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("childPrefKey", json);
        editor.commit();

        // A Home already showing would keep the previous child: a new one takes its place.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frame_child_container);
        // commitNow applies the replacement at once. addBaseFragment below then finds a
        // HomeFragment and only resets the header. When another page is shown, addBaseFragment
        // opens Home itself.
        if (shown instanceof HomeFragment) getSupportFragmentManager().beginTransaction().replace(R.id.frame_child_container, new HomeFragment(), HomeFragment.class.getSimpleName()).commitNowAllowingStateLoss();
        addBaseFragment("home", "Home");
    }

    /**
     * Selects target and fills the drawer with the remaining children. indexOf uses ChildModel
     * equality, so target must equal an element or get(-1) throws. The list is changed in place:
     * with children A, B and C and B selected, the drawer shows A and C. With a single child the
     * adapter is not replaced, so any earlier adapter stays set.
     */
    private void setList(ArrayList<ChildModel> list, ChildModel target) {
        int position = list.indexOf(target);
        ChildModel item = list.get(position);

        setNavHeader(item);

        list.remove(position);

        if (list.size() > 0) {
            ParentDashboardAdapter parentAdapter = new ParentDashboardAdapter(this, list, this);
            mRecyclerView.setAdapter(parentAdapter);
            // A one-column vertical grid lays out the other children as a single list.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * Rebuilds from the full stored list rather than the drawer's shortened one, so the previously
     * selected child reappears among the others after the switch.
     */
    private void switchChild(ChildModel target) {
        mPreferencesReader = getSharedPreferences("childList", MODE_PRIVATE);
        String childrens = mPreferencesReader.getString("childList", null);
        ArrayList<ChildModel> childList = ChildModel.deSerializeArray(childrens);
        setList(childList, target);
    }

    /**
     * Switches only to children allowed to open. A child that is not signed up always switches. A
     * signed-up child with a new admission shows a message when the admission status is new or
     * rejected and switches otherwise. A signed-up child without one switches only when
     * signupStatus is approved; rejected or any other value shows a message. For example,
     * signupStatus pending with no new admission shows the still-in-process message.
     */
    @Override
    public void onItemClick(ChildModel item) {
        if (item.isSignup) {
            if (item.isNewAdmission) {
                if (item.admissionStatus.equals("new")) {
                    Toast.makeText(this, "Your application is still in process. Contact school for further details.", Toast.LENGTH_SHORT).show();
                } else if (item.admissionStatus.equals("rejected")) {
                    Toast.makeText(this, "Your application is rejected. Contact school for further details.", Toast.LENGTH_SHORT).show();
                } else {
                    switchChild(item);
                }
            } else if (!item.signupStatus.equals("approved")) {
                if (item.signupStatus.equals("rejected")) {
                    Toast.makeText(this, "Your application is rejected. Contact school for further details.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Your application is still in process. Contact school for further details.", Toast.LENGTH_SHORT).show();
                }
            } else {
                switchChild(item);
            }
        } else {
            switchChild(item);
        }
    }

    /**
     * Wraps the map-based navigation for the profile page, supplying the key, the title and the
     * given user id.
     */
    public void gotoProfile(String id) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("page", "profile");
        param.put("title", "Profile");
        param.put("id", id);
        onFragmentInteraction(param);
    }

    /**
     * A Glide Target that reacts only to a loaded drawable, setting it as the icon of the profile
     * item in the given menu. Every other lifecycle and size callback is empty, and getRequest
     * returns null.
     */
    public Target<Drawable> drawableTarget(final Menu menu) {
        return new Target<Drawable>() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {

            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                menu.findItem(R.id.action_profile).setIcon(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void getSize(@NonNull SizeReadyCallback cb) {
            }

            @Override
            public void removeCallback(@NonNull SizeReadyCallback cb) {

            }

            @Override
            public void setRequest(@Nullable Request request) {

            }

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
        };
    }

    /**
     * Inflates R.menu.header into the options menu. Returning true makes the menu shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.header, menu);
        return true;
    }

    /**
     * Login is reread from preferences on every tap. Home opens through addBaseFragment, and
     * profile opens the user's own profile by user id. Without a stored login, the profile tap is
     * consumed with no navigation. Any other id goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mPreferencesReader = getSharedPreferences("loginPrefName", MODE_PRIVATE);
        String myData = mPreferencesReader.getString("loginPrefKey", null);
        LoginData restoredMyData = LoginData.create(myData);

        int id = item.getItemId();
        switch (id) {
            case R.id.action_home:
                addBaseFragment("home", "Home");
                return true;
            case R.id.action_profile:
                if (restoredMyData == null || restoredMyData.getName() == null)
                    return true;

                gotoProfile(restoredMyData.getUserId());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same state handling as consumePaymentResponse, finishing the logout on success.
     */
    private void consumeLogoutResponse(ApiResponse apiResponse) {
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
                Toast.makeText(ParentDashboardActivity.this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * On CODE_200 it clears every key in the login preferences, signs out of Google with an
     * email-scope client and opens LoginActivity. Other preference files, such as the selected
     * child and modules, are left as they are. The code does not wait for the sign-out, because
     * its completion listener is empty.
     */
    private void renderLogoutSuccessResponse(ApiResponse response) {
        if (!response.statusObj.isJsonNull()) {
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                SharedPreferences pref = getSharedPreferences("loginPrefName", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.clear();
                editor.commit();

                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();
                mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
                mGoogleSignInClient.signOut()
                        .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                            }
                        });
                // LoginActivity is started right after the sign-out request, without waiting for
                // it to complete.
                startActivity(new Intent(ParentDashboardActivity.this, LoginActivity.class));
                Toast.makeText(ParentDashboardActivity.this, R.string.logout_message, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(ParentDashboardActivity.this, "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ParentDashboardActivity.this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

}
