/*
 * Takes a host name that passes HostUtils validation, shows the loading dialog and asks the
 * session store to fetch that host's certificates. An ExtractCallback built with this activity and
 * the host later dismisses the dialog and opens the result or reports failure.
 */
package com.torrorio.httpcanary.ui.tools;

import android.os.Bundle;
import android.widget.EditText;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.utils.HostUtils;

public class CertificateExtractActivity extends TextInputActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_extract);
        watchInput((EditText) findViewById(R.id.host));
    }

    @Override
    protected final boolean isValidInput(String input) {
        return HostUtils.isValidHost(input);
    }

    @Override
    protected final void onSubmit(final String input) {
        showLoading();
        try {
            App.getInstance().sessionStore.checkCertificates(input, new ExtractCallback(this, input));
        } catch (Exception ignored) {
            loadingDialog.dismiss();
            MessageUtils.showMessage(inputEditText, R.string.extract_certificate_failure);
        }
    }
}
