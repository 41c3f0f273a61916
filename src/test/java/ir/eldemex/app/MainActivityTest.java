/*
 * Runs MainActivity under Robolectric and checks three behaviours: the URL first loaded into the
 * bridge's WebView, how window insets are split between the decor view's padding and what reaches
 * the WebView, and how back presses walk WebView history before the task is sent to the
 * background. Each test gets a freshly set-up activity from start().
 */
package ir.eldemex.app;

import static androidx.core.view.WindowInsetsCompat.Type.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.*;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowServiceWorkerController.class)
public class MainActivityTest {

    /** Stands in for the device's WebView provider. */
    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            // Every call returns a new controller with null settings that ignores the client, so
            // lookups of the service worker controller during setup never reach a real provider.
            return new ServiceWorkerController() {
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
                public void setServiceWorkerClient(ServiceWorkerClient client) {}
            };
        }
    }

    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0";
        // The shadow reports this package as the current WebView provider, so it must be set
        // before setup() runs onCreate.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.getBridge().getWebView();
    }

    @Test
    public void startLoadsTheWebApp() {
        assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void insetsPadTheDecorViewAndOnlyTheKeyboardReachesChildren() {
        View decorView = activity.getWindow().getDecorView();
        // A one-element array lets the lambda record the last insets the WebView received, because
        // captured locals must be effectively final.
        WindowInsetsCompat[] childInsets = new WindowInsetsCompat[1];
        ViewCompat.setOnApplyWindowInsetsListener(webView, (view, insets) -> childInsets[0] = insets);
        // Runs once with the keyboard hidden (0) and once shown (300).
        for (int keyboard : new int[] {0, 300}) {
            ViewCompat.dispatchApplyWindowInsets(decorView, new WindowInsetsCompat.Builder()
                .setInsets(systemBars(), Insets.of(0, 50, 0, 40))
                .setInsets(displayCutout(), Insets.of(10, 0, 20, 0))
                .setInsets(ime(), Insets.of(0, 0, 0, keyboard))
                .setVisible(ime(), keyboard > 0)
                .build());
            // With keyboard 300 the padding is 10, 50, 20, 300: the cutout gives the sides, the
            // system bars the top, and the keyboard replaces the 40 bottom bar; with 0 the bottom
            // stays 40.
            assertEquals(Insets.of(10, 50, 20, keyboard > 0 ? keyboard : 40), Insets.of(decorView.getPaddingLeft(),
                decorView.getPaddingTop(), decorView.getPaddingRight(), decorView.getPaddingBottom()));
            // The bars and cutout are used up as padding, so the WebView sees none of them.
            assertEquals(Insets.NONE, childInsets[0].getInsets(systemBars() | displayCutout()));
            assertEquals(keyboard, childInsets[0].getInsets(ime()).bottom);
        }
    }

    @Test
    public void backWalksHistoryThenMovesTheTaskToTheBackground() {
        shadowOf(webView).pushEntryToHistory("https://localhost/");
        shadowOf(webView).pushEntryToHistory("https://localhost/page");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // With one history step already taken, this press moves the task back instead of calling
        // goBack again, and the activity is not finished.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
