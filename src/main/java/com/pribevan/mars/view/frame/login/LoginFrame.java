package com.pribevan.mars.view.frame.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.common.PhoneNumberProxyActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.frame.base.FrameViewBase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Frame 123: the area code (picked from the server's list, else the built-in one) and the phone
 * number to send a bind code to. The number can also come from the Play-services number picker.
 */
public class LoginFrame extends FrameViewBase {
    public interface PhoneNumberListener {
        void onPhoneNumber(String phoneNumber);
    }

    /** Where PhoneNumberProxyActivity hands the picked number; set by the frame shown last. */
    public static PhoneNumberListener phoneNumberListener;

    /** Set while a send request waits for the server. */
    boolean busy = false;
    /** When true the number may be sent without an area code (it then holds its own). */
    final boolean areaOptional = false;
    final TextInputLayout areaLayout;
    final TextInputLayout phoneLayout;
    String countryCode = "";
    private final View sendButton;
    private boolean pickerShown = false;

    public LoginFrame(Object[] args) {
        super("view_phone_bind", args);
        setTitle(UjTools.GetStringResource("title_phone_bind"));
        VerifyCodeListener.install();
        areaLayout = (TextInputLayout) findViewByName("phone_area_layout");
        phoneLayout = (TextInputLayout) findViewByName("phone_number_layout");
        sendButton = findViewByName("phone_send_code");
        TextInputEditText phoneInput = (TextInputEditText) findViewByName("phone_number_input");

        findViewByName("phone_area_input").setOnClickListener(wrapClickListener(v -> pickAreaCode()));
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneLayout.setError(null);
                refreshState();
            }
            @Override public void afterTextChanged(Editable s) { }
        });
        phoneInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && !pickerShown && phoneInput.getText().length() == 0
                    && UjTools.IsGooglePlayServicesAvailable(MarsMain.Instance().GetContext())) {
                pickerShown = true;
                MarsMain.Instance().GetActivity().startActivity(new Intent(MarsMain.Instance().GetActivity(), PhoneNumberProxyActivity.class));
            }
        });
        phoneNumberListener = this::setPhoneNumber;
        sendButton.setOnClickListener(wrapClickListener(new PhoneVerifyClickListener(this)));
        completeSetup();
    }

    /** The area codes offered: the server's list ("name": "+code") once it came, else the built-in one. */
    String[] areaCodes() {
        JSONObject server = TelephoneVerify.Instance().GetServerAreaCodeList();
        if (server == null || server.length() == 0)
            return TelephoneVerify.Instance().GetAreaCodeList();
        List<String> codes = new ArrayList<>();
        for (Iterator<String> it = server.keys(); it.hasNext(); )
            codes.add(server.optString(it.next()));
        return codes.toArray(new String[0]);
    }

    private void pickAreaCode() {
        String[] codes = areaCodes();
        new MaterialAlertDialogBuilder(areaLayout.getContext())
                .setTitle(UjTools.GetStringResource("phone_area_please_select"))
                .setItems(codes, (dialog, which) -> setCountryCode(codes[which]))
                .show();
    }

    void setCountryCode(String code) {
        countryCode = code;
        areaLayout.getEditText().setText(code);
        areaLayout.setError(null);
        refreshState();
    }

    /** A picked number in international form is split into its area code and the rest. */
    void setPhoneNumber(String number) {
        for (String code : areaCodes()) {
            if (number.startsWith(code)) {
                setCountryCode(code);
                number = number.substring(code.length());
                break;
            }
        }
        phoneLayout.getEditText().setText(number);
    }

    /** "+886" for area code "886" or "+886"; "" when none is chosen. */
    String buildPhonePrefix(String code) {
        if (code == null || code.isEmpty())
            return "";
        return code.startsWith("+") ? code : "+" + code;
    }

    void focusPhoneNumber() {
        phoneLayout.getEditText().requestFocus();
    }

    /** The send button works only while nothing is pending and no field shows an error. */
    void refreshState() {
        sendButton.setEnabled(!busy && areaLayout.getError() == null && phoneLayout.getError() == null);
    }

    /** A code is still live: go straight to entering it. */
    void showVerifyStep() {
        VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.Phone;
        getViewManager().ShowFrame(999);
    }

    @Override
    public void reset() {
        busy = false;
        phoneNumberListener = this::setPhoneNumber;
        refreshState();
    }
}
