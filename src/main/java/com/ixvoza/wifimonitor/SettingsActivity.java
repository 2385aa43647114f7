/*
 * Lets the user edit a router's nickname, stored admin password and the background SMS polling
 * preference, and saves them when leaving the screen. The router arrives as a
 * RouterDeviceParcelWrapper under the "Parcel" extra and is rebuilt from its XML, and stored
 * values are loaded into the fields on every resume. The back key, up navigation and the back view
 * all go through validateSettings, which saves directly unless the password was changed to a
 * non-empty value; that value is first tried in an admin login request, and only a successful
 * attempt saves and closes. The reset-usage button is handed to a SettingsPresenter.
 */
package com.ixvoza.wifimonitor;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private EditText nickname, adminPassword;
    /**
     * The password as last loaded from settings; validateSettings compares the field against it to
     * decide whether a login check is needed.
     */
    private String storedPassword = "";
    private Dialog errorDialog, checkingDialog;
    private RouterDevice routerDevice;
    private Button resetUsageButton;
    private SettingsPresenter presenter;
    private CheckBox smsPollingCheckbox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        onlyAllowLandscapeOnTablets();
        setupTitleBar(R.layout.settings);
        setDisplayHomeUpAsEnabled();
        initView();

        RouterDeviceParcelWrapper wrapper = getIntent().getParcelableExtra("Parcel");
        routerDevice = wrapper.routerDevice();
        presenter = AppFactory.instance().createSettingsPresenter(this, routerDevice);

        removeTitleBar();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppFactory.instance().setCurrentContext(this);
        // Reloading on each resume keeps storedPassword and the fields in step with the store when
        // the user comes back to this screen.
        storedPassword = getAdminPasswordFromSettings();
        populateTextViews();
        setBackgroundSmsPollingEnabled(AppFactory.instance().createStoredPreferences().getBackgroundSmsPollingEnabled());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Open dialogs are dismissed so they do not outlive the paused activity's window.
        if (checkingDialog != null)
            checkingDialog.dismiss();

        if (errorDialog != null)
            errorDialog.dismiss();
    }

    private void initView() { 
        LinearLayout back = findViewById(R.id.back);

        // In right-to-left layouts the back control is turned 180 degrees so its arrow points the
        // other way.
        if (isRTL()) {
            back.setRotation(180);
        }

        back.setOnClickListener(this);

        resetUsageButton = findViewById(R.id.button_reset_usage);
        resetUsageButton.setOnClickListener(this);

        adminPassword = findViewById(R.id.admin_password);
        adminPassword.setOnEditorActionListener(new DoneOnEditorActionListener());

        nickname = findViewById(R.id.nickname);
        nickname.setOnEditorActionListener(new DoneOnEditorActionListener());

        smsPollingCheckbox = findViewById(R.id.checkBoxSmsPolling);

        ScrollView sv = findViewById(R.id.settings_scrollview);
        sv.setVerticalScrollBarEnabled(false);
    }

    private void populateTextViews() {
        RouterSettings routerSettings = AppFactory.instance().createRouterSettings(routerDevice);

        adminPassword.setText(routerSettings.adminPassword());
        nickname.setText(routerSettings.nickname());

        TextView ssidTextView = findViewById(R.id.ssid);
        ssidTextView.setText(String.format("%s", routerDevice.SSID()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_reset_usage) {
            presenter.resetUsageButtonClicked();
        }
        else if (v.getId() == R.id.back) {
            validateSettings();
        }
    }

    private String getAdminPasswordFromSettings()
    {
        AppFactory appFactory = AppFactory.instance();
        RouterSettings routerSettings = appFactory.createRouterSettings(routerDevice);

        return routerSettings.adminPassword();
    }

    @Override
    public boolean onSupportNavigateUp() {
        return validateSettings();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return validateSettings();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * There are three cases: an unchanged password saves nickname and SMS polling and finishes; a
     * changed non-empty password starts an asynchronous login check and returns true without
     * finishing; a password cleared to "" is saved as is, skipping the check. Only the
     * pending-check case returns true, so back and up events report it as handled.
     */
    private boolean validateSettings() {
        String newPassword = adminPassword.getText().toString();

        AppFactory appFactory = AppFactory.instance();
        RouterSettings routerSettings = appFactory.createRouterSettings(routerDevice);

        if (newPassword.equals(storedPassword))
        {
            routerSettings.setNickname(nickname.getText().toString());
            AppFactory.instance().createStoredPreferences().setBackgroundSmsPollingEnabled(getBackgroundSmsPollingEnabled());
            finish();
        }
        else
        {
            if (!newPassword.equals(""))
            {
                validatePassword(newPassword);
                return true;
            }

            routerSettings.setAdminPassword(newPassword);
            routerSettings.setNickname(nickname.getText().toString());
            AppFactory.instance().createStoredPreferences().setBackgroundSmsPollingEnabled(getBackgroundSmsPollingEnabled());
            finish();
        }

        return false;
    }

    /**
     * Both success and the other-device-logged-in reply count as proof that the password works,
     * and the settings are then saved. On error the field reverts to storedPassword and the screen
     * stays open for another try.
     */
    private void validatePassword(final String newPassword) {
        checkingDialog = AppFactory.instance().createCheckingDialog();
        checkingDialog.show();

        AppFactory.instance().createAdminLoginRequest(new AdminLoginRequest.Observer() {
            @Override
            public void success() {
                savePasswordAndExit();
            }

            @Override
            public void otherDeviceLoggedIn() {
                savePasswordAndExit();
            }

            @Override
            public void error(int statusCode) {
                checkingDialog.dismiss();
                adminPassword.setText(storedPassword);
                AppFactory.instance().createErrorDialog(R.string.admin_password_error, 0).show();
            }

            private void savePasswordAndExit() {
                // Logs out the session opened by the check before the new password is saved.
                AppFactory.instance().createAdminLogoutRequest(routerDevice.getLanDomain());

                checkingDialog.dismiss();
                AppFactory appFactory = AppFactory.instance();
                RouterSettings routerSettings = appFactory.createRouterSettings(routerDevice);

                routerSettings.setAdminPassword(newPassword);
                routerSettings.setNickname(nickname.getText().toString());
                AppFactory.instance().createStoredPreferences().setBackgroundSmsPollingEnabled(getBackgroundSmsPollingEnabled());

                finish();
            }
        }, newPassword, routerDevice.getLanDomain());
    }

    /**
     * When the stored password differs from the last loaded one, updates both the field and
     * storedPassword, so a later validateSettings compares against the new value.
     */
    private void updateViewPasswordIfChanged()
    {
        String password = getAdminPasswordFromSettings();

        if(!password.equals(storedPassword))
        {
            adminPassword.setText(password);
            storedPassword = password;
        }
    }

    /**
     * The password field is refreshed before the dialog so it shows any password saved since the
     * last load.
     */
    public void showErrorDialog(int stringResourceId, int errorCode) {
        updateViewPasswordIfChanged();

        AppFactory appFactory = AppFactory.instance();
        appFactory.createErrorDialog(stringResourceId, errorCode).show();
    }

    public void showSuccessDialog(int bodyResourceId) {
        updateViewPasswordIfChanged();

        AppFactory appFactory = AppFactory.instance();
        appFactory.createSuccessDialog(bodyResourceId).show();
    }

    public void hideResetUsageButton() {
        resetUsageButton.setVisibility(View.GONE);
    }

    public void setBackgroundSmsPollingEnabled(boolean enabled) {
        smsPollingCheckbox.setChecked(enabled);
    }

    public boolean getBackgroundSmsPollingEnabled() {
        return smsPollingCheckbox.isChecked();
    }
}
