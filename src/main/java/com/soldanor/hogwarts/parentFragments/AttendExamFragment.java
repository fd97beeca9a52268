/*
 * Runs one exam attempt for the child selected in shared preferences. It downloads the exam's
 * questions and shows them one at a time, either as multiple-choice radio buttons or as
 * fill-in-the-blank text inputs, and sends each answer to the server. Question models live in
 * questBank, keyed by zero-based position, and iQuestionIndex names the one on screen. The Next,
 * Previous and bubble handlers all save typed blanks, move that index and redraw through
 * createOptions or displayQuestion. Next posts the shown answer and advances only after the server
 * confirms; Submit posts it, then closes the exam and asks the host activity to switch to the exam
 * screen.
 */
package com.soldanor.hogwarts.parentFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.parentFragments.adapters.QuestionsAdapter;
import com.soldanor.hogwarts.parentFragments.models.FIBQuestionModel;
import com.soldanor.hogwarts.parentFragments.models.MCQQuestionModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the QuestionsAdapter click listener, so tapping a number bubble jumps to that question
 * through onItemClick.
 */
public class AttendExamFragment extends Fragment implements QuestionsAdapter.ItemListener {

  /**
   * Root of the inflated layout; the option handler looks up the tapped radio button in it by id.
   */
  View mView;
  ProgressDialog mProgressDialog;
  LoginData loginData;
  ChildModel childData;
  private OnFragmentInteractionListener mListener;
  /**
   * Exam key from the fragment arguments, or null when none were given; it is sent with every
   * request.
   */
  String examId;
  TextView txtQuestion, txtQuestionNumber;
  RecyclerView quickList;
  RadioGroup rgMCQOptions;
  LinearLayout fibAnsContainer;
  SharedPreferences mPreferencesReader;
  /**
   * Keyed by zero-based position in the server's data array, holding either an MCQQuestionModel or
   * a FIBQuestionModel; the models also keep the student's answers while moving between questions.
   */
  HashMap<Integer, Object> questBank;
  QuestionsAdapter questionAdapter;
  /**
   * Input boxes of the fill-in question most recently drawn, one per underscore in order;
   * saveFibAnswers reads them back by position.
   */
  List<TextInputLayout> allDynamicEdittext = new ArrayList<>();
  List<TextView> allDynamicTextView = new ArrayList<>();
  int[] iAttendQuestion = null;
  Button btnPrevious = null;
  Button btnSubmit = null;
  Button btnNext = null;
  /**
   * Key in questBank of the question on screen; it starts at 0, so the first draw and the first
   * submit target the first question.
   */
  int iQuestionIndex = 0;

  public AttendExamFragment() {
    // Required empty public constructor
  }

  @Override
  public void onResume() {
    super.onResume();
    // The listener is null before onAttach and after onDetach, so the header changes only while
    // attached.
    if (mListener != null) {
      mListener.updateHeader("Exam", R.color.white);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      examId = getArguments().getString("examId");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    mView = inflater.inflate(R.layout.fragment_attend_exam, container, false);

    rgMCQOptions = mView.findViewById(R.id.rg_mcq_options);
    txtQuestionNumber = mView.findViewById(R.id.txt_question_number);
    txtQuestion = mView.findViewById(R.id.txt_question);
    fibAnsContainer = mView.findViewById(R.id.et_fib_answer);
    btnNext = mView.findViewById(R.id.btn_next);
    btnPrevious = mView.findViewById(R.id.btn_previous);
    btnSubmit = mView.findViewById(R.id.btn_submit);
    quickList = mView.findViewById(R.id.recycler_view_question_number);

    // Handlers are wired before any data exists; Submit starts hidden until the last question is
    // reached, and setList shows it at once for a one-question exam.
    rgMCQOptions.setOnCheckedChangeListener(optionsChangeHandler);
    btnNext.setOnClickListener(nextClick);
    btnPrevious.setOnClickListener(previousClick);
    btnSubmit.setOnClickListener(submitClick);

    btnSubmit.setVisibility(View.GONE);

    mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");

    mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
    String sLogin = mPreferencesReader.getString("loginPrefKey", null);
    // fetchQuestionList and every later request act only when this yields login data with a name.
    loginData = LoginData.create(sLogin);

    mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
    String sChild = mPreferencesReader.getString("childPrefKey", null);
    ChildModel.create(sChild);

    // Runs on every view creation, so returning to this fragment rebuilds questBank from the
    // server.
    fetchQuestionList();

    return mView;
  }

  /**
   * Sends nothing when login data or its name is missing, which leaves the question area empty.
   */
  private void fetchQuestionList() {
    if (loginData != null && loginData.getName() != null) {
      HashMap<String, String> headerMap = new HashMap<>();
      headerMap.put("x-auth-token", loginData.getAuth_token());
      headerMap.put("Content-Type", "application/json");
      headerMap.put("x-auth-userid", loginData.getUserId());

      // The LOADING dispatch shows the dialog before the asynchronous call starts; both callbacks
      // dismiss it again.
      consumeResponse(ApiResponse.loading());

      RetrofitClientInstance.getApiCallInterface().getQp(examId, headerMap).enqueue(new Callback<JsonElement>() {

        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

          // Dismissed both here and in the SUCCESS branch; dismissing a dialog that is no longer
          // showing has no effect.
          mProgressDialog.dismiss();
          // Retrofit calls onResponse for any HTTP reply, including error statuses, so the real
          // outcome is judged from the status code inside the body in renderSuccessResponse.
          consumeResponse(ApiResponse.success(response.body()));
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
          Log.e("ToraError", "Error : " + t.toString());
          consumeResponse(ApiResponse.error(t));
          mProgressDialog.dismiss();
        }
      });
    }
  }

  /**
   * Maps the three request states onto the UI. SUCCESS and ERROR stop once the fragment has lost
   * its activity, because getResources and the toasts need an attached activity.
   */
  private void consumeResponse(ApiResponse apiResponse) {

    switch (apiResponse.status) {

      case LOADING:
        mProgressDialog.show();
        break;

      case SUCCESS:
        mProgressDialog.dismiss();
        if (getActivity() == null) break;
        renderSuccessResponse(apiResponse);
        break;

      case ERROR:
        mProgressDialog.dismiss();
        if (getActivity() == null) break;
        Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        break;
    }
  }

  /**
   * Builds questBank only when the body's status code equals Urls.CODE_200; any other code, or a
   * JSON-null status, shows an error toast and leaves the screen empty.
   */
  private void renderSuccessResponse(ApiResponse response) {

    if (!response.statusObj.isJsonNull()) {

      if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {

        // A missing data key gives null, and then questBank is not built at all.
        JsonArray jsonArr = (JsonArray) response.dataObj.get("data");
        if (jsonArr != null) {
          questBank = new HashMap<>();

          // fetch question and create quest bank
          for (int i = 0, j = 0; i < jsonArr.size(); i++) {
            JsonObject jsonObject = (JsonObject) jsonArr.get(i);
            // j advances for every element whatever its type, so each model's key is its array
            // position and its question number is one more; for example, the third element gets
            // key 2 and number 3.
            j++;
            String qnId = jsonObject.get("qn_id").getAsString();
            String qnDesc = jsonObject.get("qn_desc").getAsString();
            String type = jsonObject.get("type").getAsString();

            Log.d("ToraLog", jsonObject.toString());

            // Only the types MCQ and FIB become models; an element of any other type gets no entry
            // in questBank.
            if (type.equals("MCQ")) {

              // Each choice carries a caption, a value and a correct flag; the value is both the
              // radio button's text and what is sent as the answer.
              JsonArray optionArr = jsonObject.get("choice").getAsJsonArray();

              ArrayList<MCQQuestionModel.Options> options = new ArrayList<>();

              if (!optionArr.isJsonNull()) {

                for (int c = 0; c < optionArr.size(); c++) {

                  JsonObject jo = optionArr.get(c).getAsJsonObject();

                  String ch = jo.get("caption").getAsString();
                  String val = jo.get("value").getAsString();
                  boolean isCorrect = jo.get("correct").getAsBoolean();

                  Log.d("ToraLog1", "caption : " + ch + " value : " + val);
                  options.add(new MCQQuestionModel.Options(ch, val, isCorrect));
                }
              }

              MCQQuestionModel mcqQuestionModel = new MCQQuestionModel(qnId, (j),
                 qnDesc, options);

              questBank.put((j - 1), mcqQuestionModel);

            } else if (type.equals("FIB")) {
              Log.d("ToraLog", jsonObject.toString());
              // Each expected answer's desc and index form the answer key, and a second list gets
              // a blank entry with the same index for each, giving the student one slot per
              // expected answer.
              JsonArray answers = jsonObject.get("answer").getAsJsonArray();
              ArrayList<FIBQuestionModel.Answers> std = new ArrayList<>();
              ArrayList<FIBQuestionModel.Answers> preAnswers = new ArrayList<>();
              if (answers != null) {

                for (int a = 0; a < answers.size(); a++) {

                  JsonObject jobj = answers.get(a).getAsJsonObject();
                  String as = jobj.get("desc").getAsString();
                  int idx = jobj.get("index").getAsInt();

                  std.add(new FIBQuestionModel.Answers(as, idx));
                  preAnswers.add(new FIBQuestionModel.Answers("", idx));
                }
              }
              FIBQuestionModel fibQuestionModel = new FIBQuestionModel(qnId, (j),
                  qnDesc, std, preAnswers);
              questBank.put((j - 1), fibQuestionModel);
            }
          }
          //recycler view
          setList();
        }
      } else {

        Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
      }
    } else {

      Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Builds one bubble per question with the first one pre-selected, lays the bubbles out
   * horizontally, and then draws question 0 in the widget set for its type.
   */
  private void setList() {
    // question bubble
    ArrayList<QuestionsAdapter.QuestionBubble> list = new ArrayList<>();
    for (int i = 0; i < questBank.size(); i++) {
      QuestionsAdapter.QuestionBubble qb = new QuestionsAdapter.QuestionBubble();
      if (i == 0) {
        qb.setIs_selected(true);
      }
      qb.setIndex(i);
      list.add(qb);
    }
    questionAdapter = new QuestionsAdapter(getActivity(), list, this);
    quickList.setAdapter(questionAdapter);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
        LinearLayoutManager.HORIZONTAL, false);
    quickList.setLayoutManager(linearLayoutManager);

    iAttendQuestion = new int[questBank.size()];

    // option or fib
    if (questBank.get(0) instanceof MCQQuestionModel) {
      rgMCQOptions.setVisibility(View.VISIBLE);
      fibAnsContainer.setVisibility(View.GONE);
      createOptions(iQuestionIndex);
    } else if (questBank.get(0) instanceof FIBQuestionModel) {
      displayQuestion(0);
      fibAnsContainer.setVisibility(View.VISIBLE);
      rgMCQOptions.setVisibility(View.GONE);
    }
    // The first question never has a predecessor; with zero or one questions Next is hidden too
    // and Submit is shown, because that question is also the last.
    btnPrevious.setVisibility(View.GONE);
    if (questBank.size() <= 1) {
      btnNext.setVisibility(View.GONE);
      btnSubmit.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Redraws the radio group for the multiple-choice question at key iQuestion. There is one button
   * per option, with the option's list position as its id, and the previously chosen option is
   * re-checked from the model. The navigation buttons are set for first, middle or last position.
   * The cast fails if that key holds a fill-in question, so callers check the type first.
   */
  public void createOptions(int iQuestion) {
    MCQQuestionModel mcqQuestion = (MCQQuestionModel) questBank.get(iQuestion);
    rgMCQOptions.removeAllViews();

    // check the answer status
    String studentAnswer = checkAnswerStatus(mcqQuestion);

    // The displayed number is the key plus one; for example, key 4 shows "5)".
    String questionNumb =  (iQuestion+1)+")";
    txtQuestionNumber.setText(questionNumb);
    txtQuestion.setText(mcqQuestion.getQuestion());

    // One LayoutParams object is shared by every button of this question.
    LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    mparams.setMargins(10, 10, 10, 10);
    mparams.setLayoutDirection(Gravity.CENTER);

    for (int i = 0; i < mcqQuestion.getOptions().size(); i++) {
      ArrayList<MCQQuestionModel.Options> options = mcqQuestion.getOptions();
      RadioButton genButton = new RadioButton(getActivity().getApplicationContext());
      // The id is the option's position, which optionsChangeHandler passes to findViewById to get
      // back the tapped button.
      genButton.setId(i);
      String option = options.get(i).getValue();
      genButton.setText(option);
      genButton.setPadding(10, 10, 10, 10);
      genButton.setGravity(Gravity.CENTER);
      genButton.setLayoutParams(mparams);
      // Hides the standard radio circle, leaving the background drawable as the button's only
      // visual.
      genButton.setButtonDrawable(android.R.color.transparent);
      genButton.setBackground(getActivity().getResources().getDrawable(R.drawable.radio_button_success));
      // fill the checked answer
      if (studentAnswer != null && studentAnswer.equals(options.get(i).getValue())) {
        genButton.setChecked(true);
      } else {
        genButton.setChecked(false);
      }
      genButton.setTextColor(Color.BLACK);
      rgMCQOptions.addView(genButton);

      // handle previous and next buttons visibility
      if (iQuestion == 0) {
        if (iQuestion == questBank.size() - 1) {
          btnPrevious.setVisibility(View.GONE);
          btnNext.setVisibility(View.GONE);
          btnSubmit.setVisibility(View.VISIBLE);
        } else {
          btnPrevious.setVisibility(View.GONE);
          btnNext.setVisibility(View.VISIBLE);
          btnSubmit.setVisibility(View.GONE);
        }
      } else if (iQuestion == questBank.size() - 1) {

        btnPrevious.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.VISIBLE);
      } else {

        btnPrevious.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
      }
    }
    rgMCQOptions.setOnCheckedChangeListener(optionsChangeHandler);
  }

  /**
   * Returns the value of the first option whose checked flag is set, or an empty string when none
   * is; submitQuestion treats the empty string as not attended. A null option list throws
   * NullPointerException here.
   */
  private String checkAnswerStatus(MCQQuestionModel mcqQuestion) {
    ArrayList<MCQQuestionModel.Options> options = mcqQuestion.getOptions();
    Objects.requireNonNull(options);

    MCQQuestionModel.Options checkedAnswer = options.stream()
        .filter(MCQQuestionModel.Options::isChecked).findFirst().orElse(null);

    String checkedAnswerString = "";
    if (checkedAnswer != null) {
      checkedAnswerString = checkedAnswer.getValue();
    }

    return checkedAnswerString;
  }

  /**
   * Replaces each underscore with a numbered blank. For example, "A _ is _." becomes "A ........
   * (1) ........ is ........ (2) .........": text before each underscore is copied, and the tail
   * after the last one is appended.
   */
  String beautifyFIBQuestion(String inputQuestion) {
    String out = "";
    int index = 0;
    int startIndex = 0;
    int blankNumber = 0;
    // Each underscore is its own blank, so two consecutive underscores give two consecutive
    // numbered blanks.
    while ((index = inputQuestion.indexOf("_", startIndex)) >= 0) {
      if (index > startIndex) {
        out += inputQuestion.substring(startIndex, index);
      }
      blankNumber++;
      out += "........ (" + blankNumber + ") ........";
      startIndex = index + 1;
    }
    if (startIndex < inputQuestion.length()) {
      out += inputQuestion.substring(startIndex);
    }
    return out;
  }

  /**
   * Raw and formatted text of the fill-in question last drawn by displayQuestion.
   */
  String sOutputQuestion = null;
  String sQuestion = null;

  /**
   * Redraws the fill-in question at key no. It creates one outlined text box per underscore,
   * pre-filled from the stored student answers, tagged with its blank position and hinted "Answer
   * 1", "Answer 2" and so on. Old boxes are removed and the box list is reset first, so a later
   * saveFibAnswers reads only this question's boxes. Callers set the navigation buttons, since
   * this method leaves them alone.
   */
  public void displayQuestion(int no) {
    sQuestion = null;
    sOutputQuestion = null;
    allDynamicEdittext.clear();
    fibAnsContainer.removeAllViews();
    ArrayList<FIBQuestionModel.Answers> preAnswers = ((FIBQuestionModel) questBank.get(no)).getStudentAnswers();
    sQuestion = ((FIBQuestionModel) questBank.get(no)).getQuestion();

    // Only the number of positions is used, giving one box per blank.
    ArrayList<String> position = getCharPosition(sQuestion, '_');
    for (int j = 0; j < position.size(); j++) {
      TextInputLayout textInputLayout = new TextInputLayout(getActivity(), null, R.style.OutlineTextInputLayout);
      textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
      textInputLayout.setBoxCornerRadii(5, 5, 5, 5);

      TextInputEditText edi = new TextInputEditText(getActivity());
      textInputLayout.setTag(j);
      edi.setTag(j);
      edi.setTextSize(20);

      LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

      mparams.setMargins(0, 30, 0, 30);
      edi.setLayoutParams(mparams);

      // When stored answers exist they are read by blank position j, so the list needs an entry
      // for every underscore in the question.
      if (!preAnswers.isEmpty()) {
        if (preAnswers.get(j) != null && preAnswers.get(j).getDescription() != null) {
          edi.setText(preAnswers.get(j).getDescription());
        }
      }
      edi.setHint("Answer " + (j + 1));

      textInputLayout.addView(edi);

      allDynamicEdittext.add(textInputLayout);
      fibAnsContainer.addView(textInputLayout);
    }
    sOutputQuestion = beautifyFIBQuestion(sQuestion);
    txtQuestion.setText(sOutputQuestion);
    txtQuestion.setTextColor(Color.parseColor("#000000"));
    // The number comes from the model, which renderSuccessResponse set to the key plus one.
    String questionNumb = ((FIBQuestionModel) questBank.get(no)).getQuestionNumber() + ")";
    txtQuestionNumber.setText(questionNumb);
  }

  /**
   * Collects the index of each occurrence of c as a decimal string; for example, "a_b_" with '_'
   * gives ["1", "3"]. An empty s returns null rather than an empty list.
   */
  static ArrayList<String> getCharPosition(String s, char c) {
    ArrayList<String> pivot = new ArrayList<>();

    if (s.length() == 0) {
      return null;
    }
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == c) {
        pivot.add(String.valueOf(i));
      }
    }
    return pivot;
  }

  /**
   * Copies the text of each box, in order, into the stored answer at the same position for the
   * question at key index. The boxes belong to whichever fill-in question displayQuestion drew
   * last, so this must run while that question is still shown, before iQuestionIndex moves. The
   * stored list may not be longer than the box list.
   */
  private void saveFibAnswers(int index) {
    ArrayList<FIBQuestionModel.Answers> answers = ((FIBQuestionModel) questBank.get(index)).getStudentAnswers();
    for (int i = 0; i < answers.size(); i++) {
      if (allDynamicEdittext.size() > 0 && allDynamicEdittext.get(i) != null) {
        String ans = allDynamicEdittext.get(i).getEditText().getText().toString();
        if (ans != null) {
          answers.get(i).setDescription(ans);
        }
      }
    }
  }

  /**
   * Jumps to the tapped bubble: it saves the blanks of the question being left, then redraws the
   * chosen one. Unlike Next, it sends nothing to the server.
   */
  @Override
  public void onItemClick(int index) {
    questionAdapter.setSelectedItem(index);

    if (questBank.get(iQuestionIndex) != null) {
      if (questBank.get(iQuestionIndex) instanceof FIBQuestionModel) {
        saveFibAnswers(iQuestionIndex);
      }
    }

    iQuestionIndex = index;
    if (questBank.get(iQuestionIndex) instanceof MCQQuestionModel) {
      rgMCQOptions.setVisibility(View.VISIBLE);
      fibAnsContainer.setVisibility(View.GONE);
      createOptions(iQuestionIndex);
    } else {
      fibAnsContainer.setVisibility(View.VISIBLE);
      rgMCQOptions.setVisibility(View.GONE);
      displayQuestion(iQuestionIndex);
    }

    // Button states for the last, first and middle positions; a one-question exam matches only
    // this block, which hides Previous because index is 0.
    if (index == questBank.size() - 1) {

      btnPrevious.setEnabled(true);
      btnPrevious.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
      btnNext.setVisibility(View.GONE);
      btnSubmit.setVisibility(View.VISIBLE);
    }

    if (index == 0 && index < questBank.size() - 1) {
      btnNext.setEnabled(true);
      btnPrevious.setVisibility(View.GONE);
      btnNext.setVisibility(View.VISIBLE);
      btnSubmit.setVisibility(View.GONE);
    }

    if (index > 0 && index < questBank.size() - 1) {
      btnNext.setEnabled(true);
      btnPrevious.setEnabled(true);
      btnPrevious.setVisibility(View.VISIBLE);
      btnNext.setVisibility(View.VISIBLE);
      btnSubmit.setVisibility(View.GONE);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement the interaction listener; any other host fails at attach time with a
    // RuntimeException.
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so that later header updates and the post-exam redirect skip the detached activity.
    mListener = null;
  }

  // ---------------ON_CHECK_CHANGED_LISTENERS-----------------

  int selectedQId = 0;

  /**
   * Records the tapped option in the model of the question on screen. i is the checked button's
   * id, which is the option position set in createOptions. The option whose value matches the
   * button text is flagged checked and all others are cleared, then the question itself is
   * flagged. When no view carries that id, the model is left untouched.
   */
  RadioGroup.OnCheckedChangeListener optionsChangeHandler = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int i) {

      // Change options
      selectedQId = rgMCQOptions.getCheckedRadioButtonId();

      RadioButton answerBtn = mView.findViewById(i);
      // Assumes the shown question is multiple choice; the radio group is only made visible for
      // such questions.
      MCQQuestionModel questionModel = (MCQQuestionModel) questBank.get(iQuestionIndex);

      if (answerBtn != null && questionModel != null) {

        String value = answerBtn.getText().toString();

        for (int j = 0; j < questionModel.getOptions().size(); j++) {

          if (questionModel.getOptions().get(j).getValue().equals(value)) {

            questionModel.getOptions().get(j).setChecked(true);
          } else {

            questionModel.getOptions().get(j).setChecked(false);
          }
        }
        questionModel.setChecked(true);
      }
    }
  };

  /**
   * Posts the shown answer and, once the server confirms it, ends the exam through stopExam.
   */
  View.OnClickListener submitClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      submitQuestion(false);
    }
  };

  /**
   * Moves back one question without sending anything; blanks typed on a fill-in question are saved
   * to its model first so they reappear when the student returns.
   */
  View.OnClickListener previousClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      if (questBank.get(iQuestionIndex) != null) {
        if (questBank.get(iQuestionIndex) instanceof FIBQuestionModel) {
          saveFibAnswers(iQuestionIndex);
        }
      }

      // Change options
      iQuestionIndex--;

      questionAdapter.setSelectedItem(iQuestionIndex);

      if (iQuestionIndex == 0) {
        btnPrevious.setEnabled(false);

        btnNext.setEnabled(true);
        btnPrevious.setVisibility(View.GONE);
        btnNext.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);
      } else {
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);
        btnPrevious.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);
        btnNext.setVisibility(View.VISIBLE);
      }

      // If the decrement went below zero, the else branch puts the index back, so iQuestionIndex
      // stays at least 0.
      if (iQuestionIndex >= 0) {
        if (questBank.get(iQuestionIndex) instanceof MCQQuestionModel) {
          rgMCQOptions.setVisibility(View.VISIBLE);
          fibAnsContainer.setVisibility(View.GONE);
          createOptions(iQuestionIndex);
        } else {
          displayQuestion(iQuestionIndex);
          fibAnsContainer.setVisibility(View.VISIBLE);
          rgMCQOptions.setVisibility(View.GONE);
        }
      } else {
        iQuestionIndex++;
      }
    }
  };
  /**
   * Posts the shown answer first; goToNext runs only after the server confirms, so a failed
   * request leaves the student on the same question.
   */
  View.OnClickListener nextClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      submitQuestion(true);
    }
  };

  /**
   * Posts the answer to the question on screen as exam_id, student_id and a result map holding
   * question_id and mark, plus the answer data for its type. isNext decides what a confirmed reply
   * triggers: true advances with goToNext, false ends the exam with stopExam.
   */
  public void submitQuestion(boolean isNext) {
    if (loginData != null && loginData.getName() != null) {
      HashMap<String, String> headerMap = new HashMap<>();
      headerMap.put("x-auth-token", loginData.getAuth_token());
      headerMap.put("Content-Type", "application/json");
      headerMap.put("x-auth-userid", loginData.getUserId());

      mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
      String sChild = mPreferencesReader.getString("childPrefKey", null);
      // The selected child is read again from preferences on every submit, and its id identifies
      // the student.
      ChildModel sSelectedChild = ChildModel.create(sChild);

      HashMap<String, Object> params = new HashMap<>();

      params.put("exam_id", examId);
      params.put("student_id", sSelectedChild.id);

      HashMap<String, Object> result = new HashMap<>();

      if (questBank.get(iQuestionIndex) != null) {

        //If MCQ
        if (questBank.get(iQuestionIndex) instanceof MCQQuestionModel) {

          MCQQuestionModel questionModel = ((MCQQuestionModel) questBank.get(iQuestionIndex));
          result.put("question_id", questionModel.getQuestionId());
          result.put("mark", questionModel.getMark());
          result.put("time_elapsed", questionModel.getTimeElapsed());

          // A non-empty value means an option was chosen; it is sent as a one-element list and
          // marked attended. With nothing chosen, no answer key is sent.
          String answerValue = checkAnswerStatus(questionModel);
          if (!answerValue.isEmpty()) {
            ArrayList<String> answerArr = new ArrayList<>();
            answerArr.add(answerValue);

            result.put("answer", answerArr);
            result.put("is_attended", true);
          } else {
            result.put("is_attended", false);
          }
        } else if (questBank.get(iQuestionIndex) instanceof FIBQuestionModel) {
          FIBQuestionModel questionModel = ((FIBQuestionModel) questBank.get(iQuestionIndex));
          result.put("question_id", questionModel.getQuestionId());
          result.put("mark", questionModel.getMark());

          // take the typed answers of the shown question into the model before sending
          saveFibAnswers(iQuestionIndex);
          ArrayList<FIBQuestionModel.Answers> tempAnswers = questionModel.getStudentAnswers();

          // is_attended is true when at least one blank is non-empty; for example, blanks ["",
          // "cat"] give true. An empty answer list sends neither answer nor is_attended.
          if (tempAnswers.size() > 0) {
            boolean is_attended = false;
            for (int i = 0; i < tempAnswers.size(); i++) {
              if (!tempAnswers.get(i).getDescription().equals("")) {
                is_attended = true;
              }
            }
            result.put("answer", tempAnswers);
            result.put("is_attended", is_attended);
          }
        }
      }
      params.put("result", result);
      consumeSubmitQuestionResponse(ApiResponse.loading(), isNext);

      // Runs asynchronously; both callbacks pass isNext through so the reply can be routed to the
      // right follow-up.
      RetrofitClientInstance.getApiCallInterface().submitQuestion(headerMap, params).enqueue(new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

          mProgressDialog.dismiss();
          consumeSubmitQuestionResponse(ApiResponse.success(response.body()), isNext);
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
          Log.e("ToraError", "Error : " + t.toString());
          consumeSubmitQuestionResponse(ApiResponse.error(t), isNext);
          mProgressDialog.dismiss();
        }
      });
    }
  }

  /**
   * Same dispatch as consumeResponse, with isNext carried through to the success handler.
   */
  private void consumeSubmitQuestionResponse(ApiResponse apiResponse, boolean isNext) {

    switch (apiResponse.status) {

      case LOADING:
        mProgressDialog.show();
        break;

      case SUCCESS:
        mProgressDialog.dismiss();
        if (getActivity() == null) break;
        renderSubmitQuestionSuccessResponse(apiResponse, isNext);
        break;

      case ERROR:
        mProgressDialog.dismiss();
        if (getActivity() == null) break;
        Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        break;
    }
  }

  /**
   * Advances or ends the exam only when the status code is CODE_200 and the message text matches
   * exactly; a 200 reply with any other message does nothing and shows no toast.
   */
  private void renderSubmitQuestionSuccessResponse(ApiResponse response, boolean isNext) {

    if (!response.statusObj.isJsonNull()) {

      if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
        if (response.dataObj.get("message").getAsString().equals("exam submitted successfully")) {
          if (isNext) {
            goToNext();
          } else {
            stopExam();
          }
        }
      } else {

        Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
      }
    } else {

      Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Moves forward one question after a confirmed submit and redraws it. The fill-in blanks were
   * already saved in submitQuestion, and saving again here captures anything typed while the
   * request was pending.
   */
  public void goToNext() {
    if (questBank.get(iQuestionIndex) != null) {
      if (questBank.get(iQuestionIndex) instanceof FIBQuestionModel) {
        saveFibAnswers(iQuestionIndex);
      }
    }

    // Change options
    iQuestionIndex++;

    questionAdapter.setSelectedItem(iQuestionIndex);

    // Reaching the last key hides Next and shows Submit; any earlier key shows both Previous and
    // Next.
    if (iQuestionIndex == questBank.size() - 1) {
      btnNext.setEnabled(false);
      btnPrevious.setEnabled(true);
      btnNext.setVisibility(View.GONE);
      btnSubmit.setVisibility(View.VISIBLE);
    } else {
      btnNext.setEnabled(true);
      btnPrevious.setEnabled(true);
      btnPrevious.setVisibility(View.VISIBLE);
      btnNext.setVisibility(View.VISIBLE);
      btnSubmit.setVisibility(View.GONE);
    }

    if (iQuestionIndex >= 0) {
      if (questBank.get(iQuestionIndex) instanceof MCQQuestionModel) {
        rgMCQOptions.setVisibility(View.VISIBLE);
        fibAnsContainer.setVisibility(View.GONE);
        createOptions(iQuestionIndex);
      } else {
        displayQuestion(iQuestionIndex);
        fibAnsContainer.setVisibility(View.VISIBLE);
        rgMCQOptions.setVisibility(View.GONE);
      }
    } else
      iQuestionIndex++;
  }

  /**
   * Tells the server the attempt is finished, sending only exam_id and student_id; the answers
   * were already posted question by question.
   */
  public void stopExam() {
    if (loginData != null && loginData.getName() != null) {
      HashMap<String, String> headerMap = new HashMap<>();
      headerMap.put("x-auth-token", loginData.getAuth_token());
      headerMap.put("Content-Type", "application/json");
      headerMap.put("x-auth-userid", loginData.getUserId());

      mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
      String sChild = mPreferencesReader.getString("childPrefKey", null);
      ChildModel sSelectedChild = ChildModel.create(sChild);

      HashMap<String, Object> params = new HashMap<>();

      params.put("exam_id", examId);
      params.put("student_id", sSelectedChild.id);

      consumeStopExamResponse(ApiResponse.loading());

      RetrofitClientInstance.getApiCallInterface().stopExam(headerMap, params).enqueue(new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
          mProgressDialog.dismiss();
          consumeStopExamResponse(ApiResponse.success(response.body()));
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
          Log.e("ToraError", "Error : " + t.toString());
          consumeStopExamResponse(ApiResponse.error(t));
          mProgressDialog.dismiss();
        }
      });
    }
  }

  /**
   * Same dispatch as consumeResponse, routing success to the exam-closing handler.
   */
  private void consumeStopExamResponse(ApiResponse apiResponse) {

    switch (apiResponse.status) {

      case LOADING:
        mProgressDialog.show();
        break;

      case SUCCESS:
        mProgressDialog.dismiss();
        if (getActivity() == null) break;
        renderStopExamSuccessResponse(apiResponse);
        break;

      case ERROR:
        mProgressDialog.dismiss();
        if (getActivity() == null) break;
        Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        break;
    }
  }

  /**
   * With a 200 status and the exact confirmation message, shows a toast and asks the host to open
   * the screen registered under "exam" with the title "Exam"; any other message does nothing.
   */
  private void renderStopExamSuccessResponse(ApiResponse response) {
    if (!response.statusObj.isJsonNull()) {

      if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
        if (response.dataObj.get("message").getAsString().equals("exam submitted successfully")) {
          Toast.makeText(getActivity(), "Your answers submitted successfully", Toast.LENGTH_SHORT).show();
          //redirect to exam
          if (mListener != null) {
            mListener.onFragmentInteraction("exam", "Exam");
          }
        }
      } else {

        Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
      }
    } else {

      Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
    }
  }
}
