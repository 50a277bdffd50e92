/*
 * Shows a dialog in which the user edits four footnote texts kept in the app's GoposOptions.
 * onCreateView loads the saved options and fills the four fields. It then attaches a watcher to
 * each field that writes the text back and saves all options after every edit. On phones the
 * dialog fills the screen and its paddings are narrowed, while tablets keep the layout's sizes.
 * onCreateDialog removes the title and background, and onDestroy detaches drawables and drops the
 * view and the options.
 */
package com.brinolia.nuta.feature.discount;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.brinolia.nuta.R;
import com.brinolia.nuta.base.BaseActivity;
import com.brinolia.nuta.base.BaseDialogFragment;
import com.brinolia.nuta.customeview.LineToBoxAutoCompleteTextView;
import com.brinolia.nuta.dataclass.GoposOptions;

public class FootNotesDialog extends BaseDialogFragment {
    /**
     * Loaded once in onCreateView and shared by the four watchers. Each watcher changes one
     * footnote field on it and saves the whole object.
     */
    GoposOptions mGoposOptions;
    LineToBoxAutoCompleteTextView mFootNoteSatu,mFootNoteDua,mFootNoteTiga,mFootNoteEmpat;
    View layout;

    @Override
    public int initLayout() {
        return R.layout.footnotes_dialog;
    }

    @Override
    public void initInjection(BaseActivity activity) {

    }

    @Override
    public void initProperties(View mView) {

    }

    @Override
    public void destroy() {

    }

    public FootNotesDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.footnotes_dialog, container, false);

        // A throwaway GoposOptions is built only to call getOptions, and the object that call
        // returns is the one the dialog keeps and edits.
        mGoposOptions = new GoposOptions(getActivity()).getOptions(getActivity());

        mFootNoteSatu          = (LineToBoxAutoCompleteTextView)layout.findViewById(R.id.etFootnoteSatu);
        mFootNoteDua         = (LineToBoxAutoCompleteTextView)layout.findViewById(R.id.etFootnoteDua);
        // Only the second to fourth fields get the green hint colour. The first keeps whatever its
        // layout sets.
        mFootNoteDua.setHintTextColor(getResources().getColor(R.color.nuta_green));
        mFootNoteTiga        = (LineToBoxAutoCompleteTextView)layout.findViewById(R.id.etFootnoteTiga);
        mFootNoteTiga.setHintTextColor(getResources().getColor(R.color.nuta_green));
        mFootNoteEmpat       = (LineToBoxAutoCompleteTextView)layout.findViewById(R.id.etFootnoteEmpat);
        mFootNoteEmpat.setHintTextColor(getResources().getColor(R.color.nuta_green));

        // Fields are filled before any watcher is attached, so loading the saved text does not
        // trigger a save. An empty stored value leaves the field blank, so its hint shows.
        if(!mGoposOptions.FootNoteSatu.equals(""))
            mFootNoteSatu.setText(mGoposOptions.FootNoteSatu);
        if(!mGoposOptions.FootNoteDua.equals(""))
            mFootNoteDua.setText(mGoposOptions.FootNoteDua);
        if(!mGoposOptions.FootNoteTiga.equals(""))
            mFootNoteTiga.setText(mGoposOptions.FootNoteTiga);
        if(!mGoposOptions.FootNoteEmpat.equals(""))
            mFootNoteEmpat.setText(mGoposOptions.FootNoteEmpat);


        // afterTextChanged fires on every keystroke. Each time, the field's full text replaces
        // FootNoteSatu and the options are saved at once.
        mFootNoteSatu.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mGoposOptions.FootNoteSatu = s.toString();
                mGoposOptions.Save(getActivity());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        final ScrollView scroll =  (ScrollView)layout.findViewById(R.id.scrollViewFootnotes);
        scroll.setVerticalScrollBarEnabled(false);

        // Posting delays the scroll until the view has been laid out, because before that the
        // ScrollView has no content height to scroll into. ScrollView clamps the 500 pixel offset
        // to its real scroll range, so short content simply ends at its bottom.
        scroll.post(new Runnable() {
            public void run() {
                scroll.scrollTo(0, 500);

            }
        });

        mFootNoteDua.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mGoposOptions.FootNoteDua = s.toString();
                mGoposOptions.Save(getActivity());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mFootNoteTiga.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mGoposOptions.FootNoteTiga = s.toString();
                mGoposOptions.Save(getActivity());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mFootNoteEmpat.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mGoposOptions.FootNoteEmpat = s.toString();
                mGoposOptions.Save(getActivity());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The params object is changed in place, and setLayoutParams below re-applies it so the
        // new width takes effect. On tablets neither the width nor the paddings are touched.
        RelativeLayout rl = (RelativeLayout) layout.findViewById(R.id.rlFootnotes);

        ViewGroup.LayoutParams params = rl.getLayoutParams();
        if(!isTablet()) {
            // setPadding takes raw pixels, so these 8 pixel paddings look narrower on denser
            // screens.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            // narrower paddings on phones
            layout.findViewById(R.id.llDetailsFootnotes)
                    .setPadding(8, 0, 8, 0);
            layout.findViewById(R.id.linearLayout9)
                    .setPadding(8, 0, 8, 0);
            layout.findViewById(R.id.relativeLayout2)
                    .setPadding(0, 0, 8, 0);


            rl.setLayoutParams(params);
        }

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // setLayout only works once the dialog window exists, which is why it runs here rather
        // than in onCreateView. On phones it stretches the window to the full screen width and
        // height.
        if(!isTablet())
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The full-screen size is applied again whenever the dialog resumes, not only on its first
        // start.
        if(!isTablet())
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        //request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background and corners show
        // without the default dialog frame around them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // ACTION_OUTSIDE touches are consumed by returning true. Every other event returns false,
        // so normal dispatch to the dialog's views continues.
        dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    return true;
                }else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Rect dialogBounds = new Rect(0,0,0,0);
                    getDialog().getWindow().getDecorView().getDrawingRect(dialogBounds);
                    if (!dialogBounds.contains(
                            (int) event.getX(), (int) event.getY())
                            )
                    {
                    }
                }

                return false;
            }
        });

        //add the animationdialog
        dialog.getWindow().getAttributes().windowAnimations =R.style.NotificationDialogAnimation;

        return dialog;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)  {

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the scroll view can still
        // reach the lower footnote fields.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drawables are released before the fields are nulled, because unbindDrawables needs the
        // layout reference. System.gc only asks the runtime to collect and does not force it.
        unbindDrawables(layout);
        clearvariable();
        System.gc();
    }
    private void clearvariable(){
        layout = null;
        mGoposOptions = null;
    }

    /**
     * Walks the view tree depth-first, clearing background callbacks and image bitmaps so the
     * drawables no longer hold the views. Each group's children are visited before they are
     * removed.
     */
    private void unbindDrawables(View view) {

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ImageView i = (ImageView) view;
            i.setImageBitmap(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                unbindDrawables(vg.getChildAt(i));
            }
            // AdapterView throws UnsupportedOperationException from removeAllViews, so its
            // children are left attached.
            if (!(view instanceof AdapterView)) {
                vg.removeAllViews();
            }
        }
    }
}
