/*
 * Edits one EditText from a two-page KeyboardView: the listener turns each key code into an edit
 * at the EditText's selection, a page switch, or hiding the view. The page shown follows the text.
 * Inserting from the province page moves to the letter page, and deleting down to empty text moves
 * back. showKeyboard picks the page the same way before making the view visible.
 * hideSoftInputMethod keeps the system input method from showing for the EditText.
 */
package com.garsarel.yanxue.utils;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garsarel.yanxue.R;

/**
 * 车牌号键盘: 省份简称页(R.xml.keyboard_province)和字母数字页(R.xml.keyboard_letter).
 * 点按键把它的文字插入到 EditText 的光标处; 输入省份后自动切到字母数字页,
 * 删空后回到省份页.
 */
public class KeyboardUtil {

    private Activity mActivity;
    private KeyboardView mKeyboardView;
    private EditText mEditText;
    /**
     * Both pages are built once and compared by identity to tell which one is showing.
     */
    private Keyboard mProvinceKeyboard;
    private Keyboard mLetterKeyboard;

    public KeyboardUtil(Activity activity, KeyboardView keyboardView, EditText editText) {
        mActivity = activity;
        mKeyboardView = keyboardView;
        mEditText = editText;
        mProvinceKeyboard = new Keyboard(activity, R.xml.keyboard_province);
        mLetterKeyboard = new Keyboard(activity, R.xml.keyboard_letter);
        mKeyboardView.setKeyboard(mProvinceKeyboard);
        mKeyboardView.setEnabled(true);
        // 按键提示气泡对中文标签没有必要
        mKeyboardView.setPreviewEnabled(false);
        // listener is an instance field initializer, so it is already set when the constructor
        // body runs this line.
        mKeyboardView.setOnKeyboardActionListener(listener);
    }

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = mEditText.getText();
            // The selection may run backwards, hence min and max below; a negative start means no
            // cursor, and input then goes to the end of the text.
            int start = mEditText.getSelectionStart();
            int end = mEditText.getSelectionEnd();
            if (start < 0) {
                start = end = editable.length();
            }
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (start != end) {
                    editable.delete(Math.min(start, end), Math.max(start, end));
                } else if (start > 0) {
                    // With no selection, one character before the cursor is removed; at position 0
                    // nothing changes.
                    editable.delete(start - 1, start);
                }
                // Checked after every delete, even one that removed nothing.
                if (editable.length() == 0) {
                    mKeyboardView.setKeyboard(mProvinceKeyboard);
                }
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                mKeyboardView.setKeyboard(mKeyboardView.getKeyboard() == mProvinceKeyboard ? mLetterKeyboard : mProvinceKeyboard);
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                hideKeyboard();
            } else {
                // getLabel reads the page now showing; null, for no matching key or a key without
                // a label, makes the tap do nothing.
                CharSequence label = getLabel(primaryCode);
                if (label != null) {
                    // Replaces the selection, or inserts at the cursor when start equals end; e.g.
                    // one province key on an empty field gives length 1 and switches to the letter
                    // page.
                    editable.replace(Math.min(start, end), Math.max(start, end), label);
                    // 省份之后是字母和数字
                    if (mKeyboardView.getKeyboard() == mProvinceKeyboard) {
                        mKeyboardView.setKeyboard(mLetterKeyboard);
                    }
                }
            }
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * 当前键盘页中 code 对应按键的文字
     */
    private CharSequence getLabel(int primaryCode) {
        // The first key whose first code matches wins.
        for (Keyboard.Key key : mKeyboardView.getKeyboard().getKeys()) {
            if (key.codes[0] == primaryCode) {
                return key.label;
            }
        }
        return null;
    }

    /**
     * 不让系统输入法为这个 EditText 弹出
     */
    public void hideSoftInputMethod() {
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mEditText.setShowSoftInputOnFocus(false);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘: 还没有文字时从省份页开始, 否则是字母数字页
     */
    public void showKeyboard() {
        mKeyboardView.setKeyboard(mEditText.getText().length() == 0 ? mProvinceKeyboard : mLetterKeyboard);
        mKeyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }
}
