package ir.eldemex.app;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepContentClearOfSystemBars();
        // The dispatcher runs the most recently added enabled callback, so registering after
        // super.onCreate lets this one take precedence.
        handleBackButton();
    }

    /**
     * Pads the root view by the system bar and display cutout insets, using the keyboard inset at
     * the bottom while the keyboard is visible. The system bar and cutout insets are then consumed
     * so that child views do not apply them a second time.
     */
    private void keepContentClearOfSystemBars() {
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (rootView, windowInsets) -> {
            int systemAndCutoutTypes =
                WindowInsetsCompat.Type.systemBars() |
                WindowInsetsCompat.Type.displayCutout();
            Insets safeInsets = windowInsets.getInsets(systemAndCutoutTypes);
            Insets keyboardInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
            boolean keyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
            // The keyboard inset is measured from the bottom of the window, so it already spans
            // the navigation bar area; adding the bar inset would pad twice.
            int bottomPadding = keyboardVisible ? keyboardInsets.bottom : safeInsets.bottom;

            rootView.setPadding(
                safeInsets.left,
                safeInsets.top,
                safeInsets.right,
                bottomPadding
            );

            // Only the bar and cutout types are zeroed; keyboard insets still reach child views.
            return new WindowInsetsCompat.Builder(windowInsets)
                .setInsets(systemAndCutoutTypes, Insets.NONE)
                .build();
        });
    }

    /**
     * Lets the WebView navigate backward through its history. When there is no history left,
     * the task is moved to the background.
     */
    private void handleBackButton() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                WebView webView = getBridge().getWebView();
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // The activity is kept rather than finished, so the WebView and its page
                    // survive a return to the app.
                    moveTaskToBack(true);
                }
            }
        });
    }
}
