/*
 * Password-change screen that cannot be cancelled. The constructor inflates the view_change_pwd
 * layout and looks up two password fields, their layouts and a send button by name. It then
 * attaches a text watcher to each field and a click listener to the button, and only after that
 * calls completeSetup. reset clears both error messages and both inputs, and updateArgs ignores
 * any new arguments.
 */
package com.pribevan.mars.view.frame.login;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.frame.base.FrameViewBase;

public class ChangePasswordFrame extends FrameViewBase {

    final TextInputLayout passwordLayout;
    final TextInputLayout confirmPasswordLayout;
    final TextInputEditText passwordInput;
    final TextInputEditText confirmPasswordInput;
    private final MaterialButton sendButton;

    /**
     * Static, so a value stored by one instance stays visible to every later instance until
     * another constructor call with arguments replaces it.
     */
    private static String oneClickPassword;

    @Override
    public void reset() {
        passwordLayout.setError(null);
        confirmPasswordLayout.setError(null);
        passwordInput.setText("");
        confirmPasswordInput.setText("");
    }

    @Override
    public void onClose() {

    }

    public ChangePasswordFrame(Object[] args) {
        super("view_change_pwd", args);
        setTitle(UjTools.GetStringResource("title_change_pwd"));
        // Only a non-empty argument array replaces the stored password; with null or no arguments
        // the previous static value is kept.
        if (args != null && args.length > 0) oneClickPassword = args[0].toString();

        passwordLayout = (TextInputLayout) findViewByName("inputFieldLayoutPassword");
        confirmPasswordLayout = (TextInputLayout) findViewByName("inputFieldLayoutConfirmPassword");
        passwordInput = (TextInputEditText) findViewByName("inputFieldPassword");
        confirmPasswordInput = (TextInputEditText) findViewByName("inputFieldConfirmPassword");
        sendButton = (MaterialButton) findViewByName("sendButton");

        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
        confirmPasswordInput.addTextChangedListener(new ConfirmPasswordTextWatcher(this));
        sendButton.setOnClickListener(new ChangePasswordClickListener(this));
        completeSetup();
    }

    @Override
    protected void adjustLayout() {
        // Shrinks the field to 80% of its measured height, with the cast truncating the result,
        // e.g. 101 px gives 80.8 and becomes 80.
        passwordInput.setHeight((int)(passwordInput.getMeasuredHeight() * 0.8));
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    protected void updateArgs(Object[] args) {
    }

}
