/*
 * Builds a text translation screen: two spinners pick the source and target languages, an edit box
 * takes the input, and buttons translate, clear, dictate, speak, copy, share, or open the camera
 * and file flows. Both languages live in two mutable Language objects that the spinner listeners,
 * the swap button and loadLanguagePrefs update, after which updateSourceUi and updateResultUi push
 * them back into the spinners, flags and labels. The chosen language names are saved to
 * SharedPreferences in onPause and read back in onViewCreated and onResume, so the selection
 * survives leaving the screen. translate hands the trimmed input to TranslateAsync, first fetching
 * Firebase remote config when Const reports it has not succeeded. Results from speech recognition,
 * file picking and cropping return through onActivityResult by request code, chaining file picking
 * (4) into cropping (3) into CameraActivity.
 */
package com.free.camera.translator.view.fragment.main;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.free.camera.translator.MyApplication;
import com.free.camera.translator.R;
import com.free.camera.translator.controller.async.SpeechAsync;
import com.free.camera.translator.controller.async.TranslateAsync;
import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.controller.utils.KeyboardUtils;
import com.free.camera.translator.controller.utils.Utils;
import com.free.camera.translator.controller.utils.onAction;
import com.free.camera.translator.model.LangConstants;
import com.free.camera.translator.model.Language;
import com.free.camera.translator.view.activity.CameraActivity;
import com.free.camera.translator.view.activity.CropActivity;
import com.free.camera.translator.view.activity.MainActivity;
import com.free.camera.translator.view.activity.file.FileActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as click listener for the button views and as editor-action listener for the input box,
 * so one onClick switch and one onEditorAction handle every user action.
 */
public class SimpleTransFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private MaterialSpinner sourceSpinner, resultSpinner;
    /**
     * Source lists come straight from LangConstants; the target lists are the same arrays minus
     * index 0, so target position p matches source position p + 1.
     */
    String[] langNames, targetLangNames, langCodes, targetLangCodes;
    int[] langFlags, targetLangFlags;

    private ImageView sourceFlag, resultFlag, swapButton, clearButton, speakButton, runButton, cameraButton, fileButton, volumeButton, copyButton, shareButton;
    private TextView sourceLangText, resultLangText, resultText;
    private EditText sourceEditText;
    private LinearLayout containerLayout;
    View resultView;

    private final int defaultValue = 1;

    int state = 0;

    /**
     * Created fresh by loadLanguagePrefs; the spinner listeners and the swap button then change
     * these same objects in place rather than replacing them.
     */
    Language sourceLanguage = null;
    Language resultLanguage = null;

    /**
     * Text passed in through getInstance; when non-empty it is put in the input box and translated
     * as soon as the view is created.
     */
    private String initialText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the bundle that getInstance sets under the key "translate".
        initialText = (String) getArguments().getSerializable("translate");
    }

    /**
     * Stores the text as a Serializable under "translate", the same key onCreate reads back.
     */
    public static SimpleTransFragment getInstance(String translate) {
        SimpleTransFragment fragment = new SimpleTransFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("translate", translate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_trans, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sourceSpinner = (MaterialSpinner) view.findViewById(R.id.spSource);
        resultSpinner = (MaterialSpinner) view.findViewById(R.id.spResult);
        containerLayout = (LinearLayout) view.findViewById(R.id.view);
        sourceFlag = (ImageView) view.findViewById(R.id.ivFlag);
        sourceLangText = (TextView) view.findViewById(R.id.tvLang);
        resultFlag = (ImageView) view.findViewById(R.id.ivFlagR);
        resultLangText = (TextView) view.findViewById(R.id.tvLangR);
        swapButton = (ImageView) view.findViewById(R.id.ivSwap);
        swapButton.setOnClickListener(this);
        sourceEditText = (EditText) view.findViewById(R.id.etSource);
        sourceEditText.setOnEditorActionListener(this);
        clearButton = (ImageView) view.findViewById(R.id.ivClear);
        clearButton.setOnClickListener(this);
        speakButton = (ImageView) view.findViewById(R.id.ivSpeak);
        speakButton.setOnClickListener(this);
        runButton = (ImageView) view.findViewById(R.id.ivRun);
        runButton.setOnClickListener(this);
        cameraButton = (ImageView) view.findViewById(R.id.ivCamera);
        cameraButton.setOnClickListener(this);
        fileButton = (ImageView) view.findViewById(R.id.ivFile);
        fileButton.setOnClickListener(this);
        resultView = view.findViewById(R.id.vResult);
        // The result panel stays hidden until a translation starts; translate and fetchCallback
        // make it visible.
        resultView.setVisibility(View.INVISIBLE);
        resultText = (TextView) view.findViewById(R.id.tvResult);
        volumeButton = (ImageView) view.findViewById(R.id.ivVolume);
        volumeButton.setOnClickListener(this);
        copyButton = (ImageView) view.findViewById(R.id.ivCopy);
        copyButton.setOnClickListener(this);
        shareButton = (ImageView) view.findViewById(R.id.ivShare);
        shareButton.setOnClickListener(this);

        langNames = LangConstants.arrLang;
        langCodes = LangConstants.arrCode;
        langFlags = LangConstants.arrFlag;

        // The target list omits the first entry ("Auto Detect")
        targetLangNames = Arrays.copyOfRange(LangConstants.arrLang, 1, LangConstants.arrLang.length);
        targetLangCodes = Arrays.copyOfRange(LangConstants.arrCode, 1, LangConstants.arrCode.length);
        targetLangFlags = Arrays.copyOfRange(LangConstants.arrFlag, 1, LangConstants.arrFlag.length);

        // Spinner positions index directly into the matching name, code and flag arrays, so the
        // item lists must come from the same arrays the listeners read.
        sourceSpinner.setItems(langNames);
        resultSpinner.setItems(targetLangNames);

        sourceSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Changes the existing Language in place, so loadLanguagePrefs must already have
                // created it before a selection arrives.
                sourceLanguage.setCode(langCodes[position]);
                sourceLanguage.setLang(langNames[position]);
                sourceLanguage.setFlag(langFlags[position]);

                updateSourceUi();
            }
        });

        resultSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // position indexes the shortened target arrays, so the target spinner never offers
                // the first source entry.
                resultLanguage.setFlag(targetLangFlags[position]);
                resultLanguage.setLang(targetLangNames[position]);
                resultLanguage.setCode(targetLangCodes[position]);

                updateResultUi();
            }
        });

        // Runs after both name arrays are filled and the listeners are attached, because the
        // lookups inside index those arrays and then set spinner selections.
        loadLanguagePrefs();

        // Only a non-empty initial text installs the keyboard listener and triggers an immediate
        // translation.
        if (!TextUtils.isEmpty(initialText) && !initialText.equals("")) {
            KeyboardUtils.addKeyboardToggleListener(getActivity(), new KeyboardUtils.SoftKeyboardToggleListener() {
                @Override
                public void onToggleSoftKeyboard(boolean isVisible) {
                    // While the soft keyboard is shown the result panel is collapsed with GONE,
                    // giving the input room; hiding the keyboard shows the panel again.
                    if (isVisible) {
                        resultView.setVisibility(View.GONE);
                    } else {
                        resultView.setVisibility(View.VISIBLE);
                    }
                }
            });

            sourceEditText.setText(initialText);

            // Translates with the languages just loaded from preferences.
            translate();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivSwap:
                // Swap is refused when the source is Auto Detect, because the target arrays omit
                // that entry and updateResultUi would find no spinner index for it.
                if (!(sourceLanguage == null || resultLanguage == null
                        || sourceLanguage.getLang().equals("Auto Detect"))) {


                    // Source values are saved to locals first because sourceLanguage is
                    // overwritten before resultLanguage receives them; for example English to
                    // French becomes French to English.
                    String sCode = sourceLanguage.getCode();
                    String sLang = sourceLanguage.getLang();
                    int sFlag = sourceLanguage.getFlag();

                    sourceLanguage.setCode(resultLanguage.getCode());
                    sourceLanguage.setLang(resultLanguage.getLang());
                    sourceLanguage.setFlag(resultLanguage.getFlag());

                    resultLanguage.setCode(sCode);
                    resultLanguage.setLang(sLang);
                    resultLanguage.setFlag(sFlag);

                    updateSourceUi();
                    updateResultUi();
                }
                break;

            case R.id.ivCopy:

                // Trimmed text is copied only when non-empty, so an untranslated screen produces
                // no clipboard entry and no toast.
                String copyString = resultText.getText().toString().trim();
                if (!copyString.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.copied), copyString);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(getActivity(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.ivShare:

                // Unlike copy, share sends the text even when empty; the chooser title is the
                // share_app string followed by an ellipsis.
                String shareString = resultText.getText().toString().trim();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareString);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_app) + "..."));
                break;


            case R.id.ivClear:
                // Clears only the input; the last translation stays in the result panel.
                sourceEditText.setText("");
                break;

            case R.id.ivVolume:
                String text = resultText.getText().toString().trim();
                if (!text.equals("")) {
                    // Speaks the result using the target language code, since resultText holds the
                    // translated text.
                    SpeechAsync tts = new SpeechAsync(getActivity(), text, resultLanguage.getCode());
                    tts.execute();
                }
                break;


            case R.id.ivSpeak:

                // The recognizer is launched only inside the action handed to
                // MainActivity.activity.showInter, so this button depends on that static activity
                // reference.
                MainActivity.activity.showInter(new onAction() {
                    @Override
                    public void action() {
                        Intent sttIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        // Both the recognition language and the preference use the source code;
                        // with Auto Detect selected that is whatever code LangConstants pairs with
                        // that entry.
                        sttIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, sourceLanguage.getCode());
                        sttIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, sourceLanguage.getCode());
                        try {
                            // Request code 1 routes the spoken result back to onActivityResult,
                            // where the first hypothesis fills the input box.
                            startActivityForResult(sttIntent, 1);
                        } catch (ActivityNotFoundException e) {
                            // A device with no speech recognition activity throws
                            // ActivityNotFoundException here; the toast is shown instead of a
                            // crash.
                            Toast.makeText(getActivity(), "Opps! Your device doesn't support Speech to Text",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                break;

            case R.id.ivRun:
                translate();
                break;

            case R.id.ivCamera:
                MainActivity.activity.showInter(new onAction() {
                    @Override
                    public void action() {
                        // The camera screen opens only with a network connection; otherwise just a
                        // toast is shown.
                        if (Utils.isNetworkConnected(getActivity())) {
                            startActivity(new Intent(getActivity(), CameraActivity.class));
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                break;

            case R.id.ivFile:
                MainActivity.activity.showInter(new onAction() {
                    @Override
                    public void action() {
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.pick_file)
                                .iconRes(R.mipmap.ic_launcher)
                                .items(R.array.arr_pick_file)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, final int which, CharSequence text) {
                                        // Only the first dialog item is handled; any other
                                        // selection closes the dialog without action.
                                        if (which == 0) {
                                            // With storage permission and network, FileActivity
                                            // opens under request code 4; without permission the
                                            // system request is raised with code 212 and the user
                                            // picks the item again once granted.
                                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                                    == PackageManager.PERMISSION_GRANTED) {

                                                if (Utils.isNetworkConnected(getActivity())) {
                                                    startActivityForResult(new Intent(getActivity(), FileActivity.class), 4);
                                                } else {
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 212);
                                            }
                                        }
                                    }
                                }).show();
                    }
                });

                break;
        }
    }

    /**
     * Finds the spinner index by name in langNames, so a Language name must match a LangConstants
     * entry exactly, then syncs the flag image and label.
     */
    final void updateSourceUi() {
        List<String> lstSource = Arrays.asList(langNames);
        int indexSource = lstSource.indexOf(sourceLanguage.getLang());
        sourceSpinner.setSelectedIndex(indexSource);
        sourceFlag.setImageResource(sourceLanguage.getFlag());
        sourceLangText.setText(sourceLanguage.getLang());
    }

    /**
     * Mirrors updateSourceUi against the shortened target list; a name absent there, such as Auto
     * Detect, yields -1 from indexOf.
     */
    final void updateResultUi() {
        List<String> lstResult = Arrays.asList(targetLangNames);
        int indexResult = lstResult.indexOf(resultLanguage.getLang());
        resultSpinner.setSelectedIndex(indexResult);
        resultFlag.setImageResource(resultLanguage.getFlag());
        resultLangText.setText(resultLanguage.getLang());
    }

    /**
     * Hides the keyboard first, then translates the trimmed input; empty or whitespace-only input
     * does nothing more.
     */
    public void translate() {

        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(
                            Activity.INPUT_METHOD_SERVICE);

            // The focused view's window token is preferred; with no focus the token of
            // containerLayout is used instead. Any failure here is only printed and never blocks
            // the translation below.
            View v = getActivity().getCurrentFocus();
            if (v != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } else {
                inputMethodManager.hideSoftInputFromWindow(containerLayout.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String text = sourceEditText.getText().toString().trim();

        if (!text.equals("")) {
            // If Const.checkFirebaseSuccessful() is false, the remote config is fetched first, and
            // translation happens only when that fetch succeeds. A failed fetch leaves the result
            // view unchanged and shows a toast.
            if (Const.checkFirebaseSuccessful()) {
                // TranslateAsync is given resultText as its output view, and the panel is shown
                // right away, before the translation arrives.
                TranslateAsync translateAsync =
                        new TranslateAsync(getActivity(), text, sourceLanguage.getCode(), resultLanguage.getCode(), resultText);
                translateAsync.translate();
                resultView.setVisibility(View.VISIBLE);
            } else {
                fetchCallback(getActivity(), text);
            }
        }

    }

    public void fetchCallback(final Activity activity, final String text) {
        // Fetches remote config with a cache expiration of 3600 seconds; the listener is tied to
        // the activity, so it is removed when that activity stops.
        MyApplication.mFirebaseRemoteConfig.fetch(3600L)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Activating before reading makes getString return the fetched values,
                            // and both Const fields are set before TranslateAsync is built.
                            MyApplication.mFirebaseRemoteConfig.activateFetched();
                            Const.TRANSLATE_GOOGLE = MyApplication.mFirebaseRemoteConfig.getString("TRANSLATE_GOOGLE");
                            Const.getDataParam = MyApplication.mFirebaseRemoteConfig.getString("getDataParam");

                            Log.i("SimpletransFragment", Const.TRANSLATE_GOOGLE);

                            TranslateAsync translateAsync =
                                    new TranslateAsync(getActivity(), text, sourceLanguage.getCode(), resultLanguage.getCode(), resultText);
                            translateAsync.translate();
                            resultView.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(activity, R.string.network, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        ArrayList<String> text = data.getStringArrayListExtra(
                                RecognizerIntent.EXTRA_RESULTS);
                        // Recognizer results are ordered by confidence; only the first replaces
                        // the input, and no translation is started.
                        sourceEditText.setText(text.get(0));
                    }
                    break;

                case 3:
                    if (data != null) {
                        try {
                            // Request code 3 returns from the CropActivity started below; its
                            // "key_crop" path is forwarded to CameraActivity under "path".
                            String pathImage = data.getStringExtra("key_crop");

                            final File file = new File(pathImage);

                            Intent intent = new Intent(getActivity(), CameraActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("path", pathImage);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 4:
                    try {
                        // Request code 4 returns from FileActivity with an image path under
                        // "key_pdf_out_image"; if that file exists it is sent to CropActivity
                        // under "key_crop", whose result arrives as code 3, and any exception is
                        // only printed.
                        String pdfImage = data.getStringExtra("key_pdf_out_image");

                        assert pdfImage != null;
                        final File fileImage = new File(pdfImage);
                        if (fileImage.exists()) {
                            Intent intent = new Intent(getActivity(), CropActivity.class);
                            intent.putExtra("key_crop", pdfImage);
                            startActivityForResult(intent, 3);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume replaces the in-memory Language objects with the names onPause saved
        // when the screen was left.
        loadLanguagePrefs();
    }

    private void loadLanguagePrefs() {

        // With nothing saved, the source is Auto Detect and the target English, each looked up by
        // name for its code and flag; a saved name must exist in its list since the indexOf result
        // is used directly as an array index.
        SharedPreferences sp = getActivity().getSharedPreferences("sample.translator.simple.settings", Context.MODE_PRIVATE);
        String lang = sp.getString("lang", "Auto Detect");
        int index = Arrays.asList(langNames).indexOf(lang);
        String code = langCodes[index];
        int flag = langFlags[index];
        sourceLanguage = new Language(lang, code, flag);

        String langRe = sp.getString("langR", "English");
        int indexR = Arrays.asList(targetLangNames).indexOf(langRe);
        String codeR = targetLangCodes[indexR];
        int flagR = targetLangFlags[indexR];
        resultLanguage = new Language(langRe, codeR, flagR);

        updateSourceUi();
        updateResultUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear removes every key in this preferences file before the two names are written, and
        // commit writes synchronously before onPause returns.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("sample.translator.simple.settings", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.putString("lang", sourceLanguage.getLang());
        editor.putString("langR", resultLanguage.getLang());
        editor.commit();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action triggers translation; returning false still lets the
        // system run its default handling for the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            translate();
            InputMethodManager in =
                    (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }
}
