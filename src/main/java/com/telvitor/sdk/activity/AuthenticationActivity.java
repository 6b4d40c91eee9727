/*
 * Shows a real-name check screen in a layout picked from the SDK language, reads one or two name
 * fields and a card number, and sends them to User.getIdentity. The reply is handled on the UI
 * thread. An age under 18 swaps the form for a tip and an exit button, a passing age closes the
 * screen, and a failure shows the reply message as a toast. The back key is swallowed, so the
 * screen is left only through the close button, the exit button or a passing check.
 */
package com.telvitor.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvitor.sdk.Callback;
import com.telvitor.sdk.R;
import com.telvitor.sdk.SDK;
import com.telvitor.sdk.User;
import com.telvitor.sdk.utils.Resp;

public class AuthenticationActivity extends Activity {

    private Button mBtn;
    private Button mExit;
    private EditText mNameInput, mNameInput2, mCardInput;
    private ImageView mTextTip;
    private ImageView mTitleTip1, mTitleTip2;
    /**
     * Set true only when the language is "ug"; it selects which of the two built-in texts the
     * local validation toast shows.
     */
    private boolean mUG = false;
    private Button mClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The system UI flags let content lay out under the status and navigation bars while the
        // navigation bar is hidden; they are applied before the content view is set.
        Window window = getWindow();
        View decorView = window.getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, and it takes effect only with the
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag added above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        super.onCreate(savedInstanceState);
        this.initView();
    }

    public void initView() {
        int layout = R.layout.activity_authentication;
        // "cn" keeps the default layout and "ug" uses the ug layout; any other value lets isXJIP
        // choose between the two layouts without changing mUG.
        switch (SDK.getInstance().getLanguage()) {
            case "cn":
                mUG = false;
                layout = R.layout.activity_authentication;
                break;
            case "ug":
                mUG = true;
                layout = R.layout.activity_authentication_ug;
                break;
            default:
                if (SDK.getInstance().isXJIP()) {
                    layout = R.layout.activity_authentication_ug;
                } else {
                    layout = R.layout.activity_authentication;
                }
                break;
        }
        setContentView(layout);

        mBtn = this.findViewById(R.id.authentication);
        mExit = this.findViewById(R.id.exit);
        mNameInput = findViewById(R.id.name_input);
        mNameInput2 = findViewById(R.id.name_input2);
        mCardInput = findViewById(R.id.card_input);
        mTextTip = this.findViewById(R.id.texttip);
        mTitleTip1 = this.findViewById(R.id.titletip1);
        mTitleTip2 = this.findViewById(R.id.titletip2);
        mClose = this.findViewById(R.id.close_authentication);
        // INVISIBLE rather than GONE keeps the button's space in the layout when getAddiction is
        // false.
        if (SDK.getInstance().getAddiction()) {
            mClose.setVisibility(View.VISIBLE);
        } else {
            mClose.setVisibility(View.INVISIBLE);
        }

        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name1 = mNameInput.getText().toString();
                String name2 = "";
                // A layout without name_input2 makes findViewById return null; name2 then stays
                // empty, and the later null checks cover the same case.
                if (mNameInput2 != null) {
                    name2 = mNameInput2.getText().toString();
                }
                // Example: name1 "A" and name2 "B" give "B·A"; an empty name1 gives "B"; an empty
                // name2 leaves "A".
                if (name1.length() > 0 && name2.length() > 0) {
                    name1 = name2 + "·" + name1;
                } else if (name1.length() <= 0) {
                    name1 = name2;
                }
                String cardNo = mCardInput.getText().toString();
                // Rejects an empty combined name, or a card number under 15 characters, before any
                // request is made (14 fails, 15 passes); no other format check happens here.
                if (name1.length() == 0 || cardNo.length() < 15) {
                    Context ctx = getApplicationContext();
                    int duration = Toast.LENGTH_SHORT;
                    CharSequence text = mUG ? "ئىسمىڭىزنى ياكى كىملىك نومۇرىڭىزنى توغرا كىرگۈزۈڭ" : "请输入正确的姓名或身份证号";
                    Toast tip = Toast.makeText(ctx, text, duration);
                    tip.show();
                    return;
                }
                User.getInstance().getIdentity(name1, cardNo, new Callback<Resp.IdentityResp>() {
                    @Override
                    public void onResult(final Resp.IdentityResp resp) {
                        // The callback may arrive off the UI thread, so all view changes and
                        // finish() are posted through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (resp.OK()) {
                                    // Under 18 the form and first title are hidden and the second
                                    // title, tip and exit button are shown; there is no way back
                                    // to the form. An age of 18 or more closes the screen.
                                    if (resp.data.age < 18) {
                                        mBtn.setVisibility(View.INVISIBLE);
                                        mNameInput.setVisibility(View.INVISIBLE);
                                        if (mNameInput2 != null) {
                                            mNameInput2.setVisibility(View.INVISIBLE);
                                        }
                                        mCardInput.setVisibility(View.INVISIBLE);
                                        mTitleTip1.setVisibility(View.INVISIBLE);
                                        mTitleTip2.setVisibility(View.VISIBLE);
                                        mTextTip.setVisibility(View.VISIBLE);
                                        mExit.setVisibility(View.VISIBLE);
                                    } else {
                                        finish();
                                    }
                                } else {
                                    // On failure the reply's msg is shown as it is and the form
                                    // stays editable for another try.
                                    Context ctx = getApplicationContext();
                                    int duration = Toast.LENGTH_SHORT;
                                    CharSequence text = resp.msg;
                                    Toast tip = Toast.makeText(ctx, text, duration);

                                    tip.show();
                                }
                            }
                        });

                    }
                });

            }
        });

        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                SDK.getInstance().Exit();
            }
        });

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back stops the default Activity handling, which would otherwise finish the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
