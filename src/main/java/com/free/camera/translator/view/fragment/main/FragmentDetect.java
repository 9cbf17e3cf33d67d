/*
 * Shows a captured photo scaled to screen width, sends it as a base64 JPEG in a text-detection
 * request, and hands the recognized words to CustomCanvas for drawing, while offering translation,
 * speech, sharing and select-all. Detection starts from onCreateView, either at once or after
 * ConfigFetchListener's successful fetch calls startDetection. Control then runs through
 * EncodeTask, whose onPostExecute launches RecognizeTask, whose onPostExecute fills detectedText
 * and enables the controls. startDetection also installs the static onGetTran and onGetText hooks;
 * onGetTran sends the translation request whose TranslateCallback writes into findText. Language
 * choices live in shared preferences and are read back whenever a translation or speech engine is
 * set up.
 */
package com.free.camera.translator.view.fragment.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.camera.translator.MyApplication;
import com.free.camera.translator.R;
import com.free.camera.translator.controller.canvas.CustomCanvas;
import com.free.camera.translator.controller.listener.OnGetText;
import com.free.camera.translator.controller.listener.OnGetTran;
import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.controller.utils.ControllerCamera;
import com.free.camera.translator.controller.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDetect extends Fragment implements View.OnClickListener{
    /**
     * Media type of the text-detection request body posted in requestAnnotations.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Real display size from getRealSize, which includes the areas under system bars; the width
     * sets the displayed image width and the height feeds the vertical offset passed to reDraw.
     */
    private int screenWidth;
    private int screenHeight;
    private RecognizeTask recognizeTask;
    private String imagePath;
    private ImageView imgView;
    private EncodeTask encodeTask;
    /**
     * Image height after scaling to screen width with the aspect ratio kept; set in onCreateView
     * and reused by startDetection so the shown and sent bitmaps have the same size.
     */
    private int scaledHeight;
    /**
     * Space-joined descriptions of the detected words, rebuilt on each successful recognition and
     * handed to select-all.
     */
    private String detectedText = "";
    private ImageView imgDown;
    private RelativeLayout vSelectAll;
    private ImageView imgBack;
    private RelativeLayout vShare;
    private TextView resultText;
    /**
     * Package-private so TranslateCallback can write translations into it.
     */
    TextView findText;
    private RelativeLayout translatePanel;
    private NiceSpinner spFrom;
    private NiceSpinner spTo;
    private ImageView imgTransfer;
    private ImageView imgSpeaker;
    private TextToSpeech tts;
    /**
     * Public static hooks that startDetection replaces on each detection; until it first runs they
     * are null.
     */
    public static OnGetText onGetText;
    public static OnGetTran onGetTran;
    private Animation scanAnimation;
    private View animView;
    /**
     * The path travels in the arguments bundle, which the framework keeps across fragment
     * recreation; onCreate reads it back.
     */
    public static FragmentDetect newInstance(String path) {
        FragmentDetect fragmentDetect = new FragmentDetect();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragmentDetect.setArguments(bundle);
        return fragmentDetect;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imagePath = getArguments().getString("path");
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detect, null);

        // The file is decoded here only for its dimensions. Example: a 2000×1500 photo on a
        // 1080-wide screen gives scaledHeight = 1080 * 1500 / 2000 = 810; multiplying before
        // dividing keeps integer division from losing the ratio.
        int imgWidth = BitmapFactory.decodeFile(imagePath).getWidth();
        int imgHeight = BitmapFactory.decodeFile(imagePath).getHeight();
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getRealSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        scaledHeight = screenWidth * imgHeight / imgWidth;

        hideNavi();
        translatePanel = (RelativeLayout) rootView.findViewById(R.id.viewTranslate);

        animView = rootView.findViewById(R.id.viewAnim);
        scanAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scan);
        imgView = (ImageView) rootView.findViewById(R.id.imgView);
        imgDown = (ImageView) rootView.findViewById(R.id.imgDown);
        vSelectAll = (RelativeLayout) rootView.findViewById(R.id.vSelectAll);
        imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
        vShare = (RelativeLayout) rootView.findViewById(R.id.vShare);
        imgSpeaker = (ImageView) rootView.findViewById(R.id.imgSpeaker);
        resultText = (TextView) rootView.findViewById(R.id.tv);
        findText = (TextView) rootView.findViewById(R.id.tvFind);
        spFrom = (NiceSpinner) rootView.findViewById(R.id.spFrom);
        spTo = (NiceSpinner) rootView.findViewById(R.id.spTo);
        imgTransfer = (ImageView) rootView.findViewById(R.id.imgTransfer);

        findText.setText(R.string.timkiemvanban);

        // The view shows the image at exactly screenWidth × scaledHeight, scaled without bilinear
        // filtering.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imagePath), screenWidth, scaledHeight, false);
        imgView.setImageBitmap(scaledBitmap);

        // The animated overlay is given the picture's height so it covers the same area as the
        // image.
        animView.getLayoutParams().height = scaledHeight;

        // A task left from an earlier view of this fragment is cancelled before a new detection
        // can start.
        if (encodeTask != null) encodeTask.cancel(true);
        // If Const.checkFirebaseSuccessful() is true detection starts now; otherwise a fetch with
        // a 3600-second cache expiry runs and ConfigFetchListener starts detection only on
        // success. Registering with the activity ties the listener to its lifecycle, so it is
        // dropped if the activity stops first.
        if (Const.checkFirebaseSuccessful()) {
            startDetection();
        } else {
            MyApplication.mFirebaseRemoteConfig.fetch(3600L)
                    .addOnCompleteListener(getActivity(), new ConfigFetchListener(this));
        }

        return rootView;
    }

    /**
     * Package-private so ConfigFetchListener can call it. The image is decoded and scaled again to
     * the displayed size, so the encoded image matches the bitmap in imgView pixel for pixel.
     */
    final void startDetection() {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imagePath), screenWidth, scaledHeight, false);

        encodeTask = new EncodeTask();
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        encodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, scaledBitmap);

        onGetTran = new OnGetTran() {
            @Override
            public void getTrans(String text) {
                // Codes are read from preferences on every call, so a spinner change saved just
                // before is already used.
                String from = Utils.getLanguageFromCode(getActivity());
                String to = Utils.getLanguageToCode(getActivity());

                // Null or empty text sends nothing and leaves findText as it was.
                if (text != null && !text.isEmpty()) {
                    try {
                        // Encoding keeps spaces and symbols from breaking the query: for hello
                        // world the URL ends &q=hello+world. If encoding throws, the raw text is
                        // sent.
                        text = URLEncoder.encode(text, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String url = Const.TRANSLATE_GOOGLE + "&sl=" + from + "&tl=" + to + "&q=" + text;
                    Log.e("url", url);
                    // The reply is handled asynchronously by TranslateCallback, which needs this
                    // fragment to reach findText.
                    OkHttpUtils
                            .get()
                            .url(url)
                            .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.139 Safari/537.36")
                            .build()
                            .execute(new TranslateCallback(FragmentDetect.this));
                }
            }
        };

        // Shows the given text in resultText; an empty string also resets findText to its prompt.
        onGetText = new OnGetText() {
            @Override
            public void getText(String text) {
                resultText.setText(text);
                if (text.isEmpty()) {
                    findText.setText(R.string.danhdau);
                }
            }
        };
    }

    /**
     * Only on API 19 and up: sticky immersive flags hide the status and navigation bars and lay
     * the content out as if they were absent.
     */
    public void hideNavi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
            );

            final View decorView = getActivity().getWindow().getDecorView();
            // Re-enter immersive mode whenever the system bars come back
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                );
                            }
                        }
                    });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both spinners share one list, so any position is valid in either and the swap button can
        // exchange indices directly.
        spFrom.attachDataSource(Const.TRANSLATE_FROM);
        spTo.attachDataSource(Const.TRANSLATE_FROM);

        spFrom.setSelectedIndex(Utils.getSelectedFrom(getActivity()));
        spTo.setSelectedIndex(Utils.getSelectedTo(getActivity()));
        initTts();
        // Swaps the pair; both values are read before either write so neither is lost, e.g. from 3
        // and to 7 become from 7 and to 3. The text in findText then becomes the new source: it is
        // re-translated and stored in resultText and CustomCanvas.textTran.
        imgTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int from = Utils.getSelectedFrom(getActivity());
                int to = Utils.getSelectedTo(getActivity());

                Utils.getSharedPrefs(getActivity()).edit().putInt(Utils.LANGUAGE_FROM_CODE, to).apply();
                Utils.getSharedPrefs(getActivity()).edit().putInt(Utils.LANGUAGE_TO_CODE, from).apply();

                spFrom.setSelectedIndex(to);
                // Rebuilt after the source preference is written so onInit checks the new source
                // locale.
                initTts();

                spTo.setSelectedIndex(from);
                // If startDetection has not run yet onGetTran is null, and the catch absorbs that.
                try {
                    String findS = findText.getText().toString();
                    onGetTran.getTrans(findS);
                    resultText.setText(findS);
                    CustomCanvas.textTran = findS;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A new source is saved, the speech engine is rebuilt for it, and the canvas text is
        // translated again.
        spFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.getSharedPrefs(getActivity()).edit().putInt(Utils.LANGUAGE_FROM_CODE, position).apply();
                initTts();
                try {
                    onGetTran.getTrans(CustomCanvas.textTran);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A new target only needs saving and re-translating, since speech depends on the source
        // language alone.
        spTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.getSharedPrefs(getActivity()).edit().putInt(Utils.LANGUAGE_TO_CODE, position).apply();
                try {
                    onGetTran.getTrans(CustomCanvas.textTran);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        vSelectAll.setOnClickListener(this);
        vShare.setOnClickListener(this);
        imgDown.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgSpeaker.setOnClickListener(this);
    }


    /**
     * Releases the speech engine when the fragment leaves the foreground; setting the field to
     * null is what makes onResume rebuild it.
     */
    @Override
    public void onPause() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The engine that onPause shut down is built again.
        if (tts == null) initTts();
    }

    /**
     * Called on view creation, resume and each source change; any existing engine is shut down
     * first so only one stays alive. The speaker button's visibility is decided later, in onInit.
     */
    private void initTts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The speaker shows when the source locale is available, at language level or finer.
                if (status != TextToSpeech.ERROR) {
                    // The source spinner index also indexes Const.lstLocale, so that list must
                    // keep the spinner list's order.
                    Locale language = Const.lstLocale.get(Utils.getSelectedFrom(getActivity()));
                    int result = tts.isLanguageAvailable(language);
                    if (result >= TextToSpeech.LANG_AVAILABLE) {
                        imgSpeaker.setVisibility(View.VISIBLE);
                        tts.setLanguage(language);
                    } else {
                        imgSpeaker.setVisibility(View.GONE);
                    }
                } else {
                    imgSpeaker.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vSelectAll:
                // Passes the words gathered by RecognizeTask; before a successful result this is
                // the empty string.
                ControllerCamera.getInstance(getActivity()).startSelectAllText(detectedText);
                break;
            case R.id.imgBack:
                try {
                    // Cancelled AsyncTasks skip onPostExecute, so neither touches the views after
                    // this screen is left.
                    if (encodeTask != null) encodeTask.cancel(true);
                    if (recognizeTask != null) recognizeTask.cancel(true);
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.imgDown:
                // The arrow points up while the panel is open; RecognizeTask opens the panel the
                // same way on success.
                if (translatePanel.getVisibility() == View.GONE) {
                    ((ImageView) v).setImageResource(R.drawable.ic_up);
                    translatePanel.setVisibility(View.VISIBLE);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.ic_down);
                    translatePanel.setVisibility(View.GONE);
                }
                break;
            case R.id.vShare:
                ControllerCamera.getInstance(getActivity()).shareText(resultText.getText().toString());
                break;
            case R.id.imgSpeaker:
                // Speaks the canvas text with the source locale chosen in onInit; QUEUE_FLUSH
                // drops anything still being spoken.
                String text = CustomCanvas.textTran;
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Compresses and base64-encodes off the main thread, then starts RecognizeTask with the
     * request built from the result; the scan animation starts here and stops in RecognizeTask.
     */
    final class EncodeTask extends AsyncTask<Bitmap, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            animView.setVisibility(View.VISIBLE);
            animView.startAnimation(scanAnimation);
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Base64.DEFAULT inserts line breaks, which the regex strips so the string can sit
            // inside a JSON string literal.
            bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteFormat = stream.toByteArray();
            return Base64.encodeToString(byteFormat, Base64.DEFAULT).replaceAll("\\s+", "");
        }

        @Override
        protected void onPostExecute(String s) {
            // One request for the single image with the TEXT_DETECTION feature and at most 50
            // results; base64 holds only letters, digits, +, / and =, so the string needs no
            // escaping.
            final String json = "{\"requests\": [{\n" +
                    "                \"image\": {\n" +
                    "                    \"content\": \"" + s + "\"\n" +
                    "                },\n" +
                    "                \"features\": [{\n" +
                    "                    \"type\": \"TEXT_DETECTION\",\n" +
                    "                    \"maxResults\": 50\n" +
                    "                }]\n" +
                    "            }]}";

            // Only the newest recognition delivers a result, since a cancelled task skips
            // onPostExecute.
            if (recognizeTask != null) recognizeTask.cancel(true);
            recognizeTask = new RecognizeTask();
            // Order matters: requestAnnotations reads the URL from index 0 and the body from index
            // 1.
            recognizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Const.getDataParam, json);

            super.onPostExecute(s);
        }
    }

    /**
     * Posts the request, turns the reply into Point objects and, on success, fills detectedText,
     * enables the controls and asks the canvas to draw.
     */
    final class RecognizeTask extends AsyncTask<String, Void, List<com.free.camera.translator.model.Point>> {
        @Override
        protected void onPreExecute() {
            // These controls stay disabled until the success branch of onPostExecute, so a null
            // result leaves them disabled.
            imgDown.setEnabled(false);
            vShare.setEnabled(false);
            vSelectAll.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected List<com.free.camera.translator.model.Point> doInBackground(String... strings) {
            return requestAnnotations(strings);
        }

        @Override
        protected void onPostExecute(List<com.free.camera.translator.model.Point> points) {
            super.onPostExecute(points);
            animView.setVisibility(View.GONE);
            animView.clearAnimation();
            // Null stands for every failure: network error, non-2xx status, bad JSON or no
            // annotations.
            if (points == null) {
                Toast.makeText(getActivity(), R.string.noresult, Toast.LENGTH_SHORT).show();
            } else {
                // Without a registered onReDraw listener nothing changes, not even detectedText.
                if(CustomCanvas.onReDraw != null){
                    detectedText = "";
                    for(int i=0; i<points.size(); i++){
                        com.free.camera.translator.model.Point point = points.get(i);
                        // Each description gets a leading space, so Hello and World give " Hello
                        // World".
                        detectedText = detectedText + " " + point.getDescription();
                    }
                    imgDown.setEnabled(true);
                    vShare.setEnabled(true);
                    vSelectAll.setVisibility(View.VISIBLE);
                    translatePanel.setVisibility(View.VISIBLE);
                    imgDown.setImageResource(R.drawable.ic_up);
                    findText.setText(R.string.danhdau);
                    // The offset is half the height the image leaves unused: with screenHeight
                    // 1920 and scaledHeight 810 it is (1920 - 810) / 2 = 555.
                    CustomCanvas.onReDraw.reDraw(points, (screenHeight - scaledHeight) / 2);
                }
            }
        }

        private List<com.free.camera.translator.model.Point> requestAnnotations(String... params) {
            List<com.free.camera.translator.model.Point> pointsList = null;
            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(JSON, params[1]);
                Request request = new Request.Builder()
                        .url(params[0])
                        .post(body)
                        .build();
                // Blocking call, which is why this runs in doInBackground.
                Response response = client.newCall(request).execute();
                // Any non-2xx reply is closed and ends as null through the outer catch.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                String jsonData = response.body().string();

                if (jsonData != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        JSONArray responsesArray = jsonObject.getJSONArray("responses");
                        // Only the first entry of responses is read, matching the single request
                        // sent.
                        JSONObject textAnnotationsObject = responsesArray.getJSONObject(0);
                        // A reply without textAnnotations throws JSONException and returns null;
                        // an empty array makes get(0) below throw, which the outer catch turns
                        // into null.
                        JSONArray textAnnotations = textAnnotationsObject.getJSONArray("textAnnotations");

                        Gson gson = new Gson();
                        pointsList = gson.fromJson(textAnnotations.toString(), new TypeToken<List<com.free.camera.translator.model.Point>>() {
                                }.getType());

                        // Drop the first annotation, keep the rest
                        com.free.camera.translator.model.Point point = pointsList.get(0);
                        // remove(Object) deletes the first equal element, which here is index 0
                        // itself.
                        pointsList.remove(point);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } catch (Exception e) {
                return null;
            }
            return pointsList;
        }
    }
}
