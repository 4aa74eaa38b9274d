// Stand-in for GeckoView (org.mozilla.geckoview, a browser engine no registry here serves): a plain replacement
// with only the members the app calls. GeckoSession: no page is rendered; the session records what it is asked
// to do (URL loads, history moves) and reports each load back through the delegates the app set.
package org.mozilla.geckoview;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a back/forward list in history, with index at the current entry: loadUri drops any forward
 * entries and appends, and goBack and goForward only move index. Every load calls the set
 * delegates synchronously before returning, whereas GeckoView reports these events later, from the
 * engine.
 */
public class GeckoSession {
    private final GeckoSessionSettings settings;
    private GeckoRuntime runtime;
    private boolean active;
    private final List<String> history = new ArrayList<>();
    private int index = -1;
    /** Every URI asked for through loadUri/reload, in order. */
    public final List<String> loadedUris = new ArrayList<>();
    /** Every script asked for through a javascript: URI, in order (no page runs it). */
    public final List<String> scripts = new ArrayList<>();

    private NavigationDelegate navigationDelegate;
    private ProgressDelegate progressDelegate;
    private ContentDelegate contentDelegate;
    private PermissionDelegate permissionDelegate;
    private PromptDelegate promptDelegate;
    private final WebExtension.SessionController extensionController = new WebExtension.SessionController();
    private final CompositorController compositorController = new CompositorController();

    public GeckoSession() {
        this(new GeckoSessionSettings.Builder().build());
    }

    public GeckoSession(GeckoSessionSettings settings) {
        this.settings = settings != null ? settings : new GeckoSessionSettings.Builder().build();
    }

    public GeckoSessionSettings getSettings() {
        return settings;
    }

    /**
     * Opening an already open session just replaces the runtime here, whereas GeckoView throws
     * IllegalStateException.
     */
    public void open(GeckoRuntime runtime) {
        this.runtime = runtime;
    }

    public boolean isOpen() {
        return runtime != null;
    }

    public void close() {
        runtime = null;
    }

    /**
     * Only records the flag; in GeckoView this also pauses or resumes painting and page activity.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public WebExtension.SessionController getWebExtensionController() {
        return extensionController;
    }

    public CompositorController getCompositorController() {
        return compositorController;
    }

    public void loadUri(String uri) {
        if (uri.startsWith("javascript:")) {
            scripts.add(uri.substring("javascript:".length()));
            return;
        }
        while (history.size() > index + 1) history.remove(history.size() - 1);
        history.add(uri);
        index = history.size() - 1;
        load(uri);
    }

    public void reload() {
        if (index >= 0) load(history.get(index));
    }

    /**
     * Does nothing here, unlike GeckoView, which halts the load in progress; in this stub each
     * load has already finished by the time loadUri returns.
     */
    public void stop() {
    }

    public void goBack() {
        if (index > 0) load(history.get(--index));
    }

    public void goForward() {
        if (index < history.size() - 1) load(history.get(++index));
    }

    public void purgeHistory() {
        if (index >= 0) {
            String current = history.get(index);
            history.clear();
            history.add(current);
            index = 0;
        }
    }

    /**
     * Sends a fixed sequence: progress jumps straight to 100 and onPageStop always reports
     * success, while GeckoView sends intermediate progress and false for a failed load. This stub
     * never calls onLoadRequest or onLoadError.
     */
    private void load(String uri) {
        loadedUris.add(uri);
        if (navigationDelegate != null) {
            navigationDelegate.onLocationChange(this, uri);
            navigationDelegate.onCanGoBack(this, index > 0);
            navigationDelegate.onCanGoForward(this, index < history.size() - 1);
        }
        if (progressDelegate != null) {
            progressDelegate.onPageStart(this, uri);
            progressDelegate.onProgressChange(this, 100);
            progressDelegate.onPageStop(this, true);
        }
    }

    public NavigationDelegate getNavigationDelegate() {
        return navigationDelegate;
    }

    public void setNavigationDelegate(NavigationDelegate d) {
        navigationDelegate = d;
    }

    public ProgressDelegate getProgressDelegate() {
        return progressDelegate;
    }

    public void setProgressDelegate(ProgressDelegate d) {
        progressDelegate = d;
    }

    public ContentDelegate getContentDelegate() {
        return contentDelegate;
    }

    public void setContentDelegate(ContentDelegate d) {
        contentDelegate = d;
    }

    public PermissionDelegate getPermissionDelegate() {
        return permissionDelegate;
    }

    public void setPermissionDelegate(PermissionDelegate d) {
        permissionDelegate = d;
    }

    public PromptDelegate getPromptDelegate() {
        return promptDelegate;
    }

    public void setPromptDelegate(PromptDelegate d) {
        promptDelegate = d;
    }

    /** The compositor's first-paint hook. */
    public static final class CompositorController {
        /**
         * Only stored here; nothing in this stub runs it, whereas GeckoView calls it once the
         * first frame has been painted.
         */
        private Runnable firstPaintCallback;

        public void setFirstPaintCallback(Runnable callback) {
            firstPaintCallback = callback;
        }

        public Runnable getFirstPaintCallback() {
            return firstPaintCallback;
        }
    }

    public interface ContentDelegate {
        default void onTitleChange(GeckoSession session, String title) {
        }

        default void onCloseRequest(GeckoSession session) {
        }

        default void onFullScreen(GeckoSession session, boolean fullScreen) {
        }

        /** A response the engine doesn't show (a download), handed to the app. */
        default void onExternalResponse(GeckoSession session, WebResponse response) {
        }
    }

    public interface ProgressDelegate {
        default void onPageStart(GeckoSession session, String url) {
        }

        default void onPageStop(GeckoSession session, boolean success) {
        }

        default void onProgressChange(GeckoSession session, int progress) {
        }
    }

    public interface NavigationDelegate {
        int TARGET_WINDOW_NONE = 0;
        int TARGET_WINDOW_CURRENT = 1;
        int TARGET_WINDOW_NEW = 2;

        default void onLocationChange(GeckoSession session, String url) {
        }

        default void onCanGoBack(GeckoSession session, boolean canGoBack) {
        }

        default void onCanGoForward(GeckoSession session, boolean canGoForward) {
        }

        default GeckoResult<AllowOrDeny> onLoadRequest(GeckoSession session, LoadRequest request) {
            return null;
        }

        default GeckoResult<GeckoSession> onNewSession(GeckoSession session, String uri) {
            return null;
        }

        default GeckoResult<String> onLoadError(GeckoSession session, String uri, WebRequestError error) {
            return null;
        }

        class LoadRequest {
            public final String uri;
            public final String triggerUri;
            public final int target;
            public final boolean isRedirect;
            public final boolean hasUserGesture;

            public LoadRequest(String uri, String triggerUri, int target, boolean isRedirect, boolean hasUserGesture) {
                this.uri = uri;
                this.triggerUri = triggerUri;
                this.target = target;
                this.isRedirect = isRedirect;
                this.hasUserGesture = hasUserGesture;
            }
        }
    }

    public interface PermissionDelegate {
        int PERMISSION_GEOLOCATION = 0;
        int PERMISSION_DESKTOP_NOTIFICATION = 1;

        default void onAndroidPermissionsRequest(GeckoSession session, String[] permissions, Callback callback) {
            callback.reject();
        }

        default GeckoResult<Integer> onContentPermissionRequest(GeckoSession session, ContentPermission perm) {
            return null;
        }

        default void onMediaPermissionRequest(GeckoSession session, String uri, MediaSource[] video, MediaSource[] audio, MediaCallback callback) {
            callback.reject();
        }

        interface Callback {
            void grant();

            void reject();
        }

        interface MediaCallback {
            void grant(MediaSource video, MediaSource audio);

            void grant(String video, String audio);

            void reject();
        }

        class MediaSource {
            public static final int SOURCE_CAMERA = 0;
            public static final int SOURCE_SCREEN = 1;
            public static final int SOURCE_MICROPHONE = 2;
            public static final int TYPE_VIDEO = 0;
            public static final int TYPE_AUDIO = 1;

            public final String id;
            public final String rawId;
            public final String name;
            public final int source;
            public final int type;

            /**
             * rawId is simply set to id here, while in GeckoView both come from the engine and
             * need not match.
             */
            public MediaSource(String id, String name, int source, int type) {
                this.id = id;
                this.rawId = id;
                this.name = name;
                this.source = source;
                this.type = type;
            }
        }

        class ContentPermission {
            public static final int VALUE_PROMPT = 3;
            public static final int VALUE_DENY = 2;
            public static final int VALUE_ALLOW = 1;

            public final String uri;
            public final int permission;

            public ContentPermission(String uri, int permission) {
                this.uri = uri;
                this.permission = permission;
            }
        }
    }

    public interface PromptDelegate {
        default GeckoResult<PromptResponse> onChoicePrompt(GeckoSession session, ChoicePrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onTextPrompt(GeckoSession session, TextPrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onButtonPrompt(GeckoSession session, ButtonPrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onAlertPrompt(GeckoSession session, AlertPrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onFilePrompt(GeckoSession session, FilePrompt prompt) {
            return null;
        }

        /** What the page is told back: the prompt and the answer given. */
        class PromptResponse {
            public final BasePrompt prompt;
            public final Object value;

            PromptResponse(BasePrompt prompt, Object value) {
                this.prompt = prompt;
                this.value = value;
            }
        }

        class BasePrompt {
            public final String id;
            public final String title;
            private boolean complete;

            protected BasePrompt(String id, String title) {
                this.id = id;
                this.title = title;
            }

            public PromptResponse dismiss() {
                complete = true;
                return new PromptResponse(this, null);
            }

            protected PromptResponse answer(Object value) {
                complete = true;
                return new PromptResponse(this, value);
            }

            public boolean isComplete() {
                return complete;
            }
        }

        class AlertPrompt extends BasePrompt {
            public final String message;

            public AlertPrompt(String id, String title, String message) {
                super(id, title);
                this.message = message;
            }
        }

        class TextPrompt extends BasePrompt {
            public final String message;
            public final String defaultValue;

            public TextPrompt(String id, String title, String message, String defaultValue) {
                super(id, title);
                this.message = message;
                this.defaultValue = defaultValue;
            }

            public PromptResponse confirm(String text) {
                return answer(text);
            }
        }

        class ButtonPrompt extends BasePrompt {
            public static class Type {
                public static final int POSITIVE = 0;
                public static final int NEGATIVE = 2;
            }

            public final String message;

            public ButtonPrompt(String id, String title, String message) {
                super(id, title);
                this.message = message;
            }

            public PromptResponse confirm(int selection) {
                return answer(selection);
            }
        }

        class FilePrompt extends BasePrompt {
            public static class Type {
                public static final int SINGLE = 1;
                public static final int MULTIPLE = 2;
                public static final int FOLDER = 3;
            }

            public final int type;
            public final String[] mimeTypes;

            public FilePrompt(String id, String title, int type, String[] mimeTypes) {
                super(id, title);
                this.type = type;
                this.mimeTypes = mimeTypes;
            }

            /**
             * The context is ignored and the URI is kept as given, whereas GeckoView uses the
             * context to resolve content URIs before passing them to the page.
             */
            public PromptResponse confirm(android.content.Context context, android.net.Uri uri) {
                return answer(new android.net.Uri[]{uri});
            }

            public PromptResponse confirm(android.content.Context context, android.net.Uri[] uris) {
                return answer(uris);
            }
        }

        class ChoicePrompt extends BasePrompt {
            public static class Type {
                public static final int MENU = 1;
                public static final int SINGLE = 2;
                public static final int MULTIPLE = 3;
            }

            public static class Choice {
                public final boolean disabled;
                public final String icon;
                public final String id;
                public final Choice[] items;
                public final String label;
                public final boolean selected;
                public final boolean separator;

                public Choice(String id, String label, Choice[] items, boolean disabled, boolean selected, boolean separator) {
                    this.id = id;
                    this.label = label;
                    this.items = items;
                    this.disabled = disabled;
                    this.selected = selected;
                    this.separator = separator;
                    // Always null in this stub, while GeckoView fills in the icon the page
                    // supplies for the choice.
                    this.icon = null;
                }
            }

            public final String message;
            public final int type;
            public final Choice[] choices;

            public ChoicePrompt(String id, String title, String message, int type, Choice[] choices) {
                super(id, title);
                this.message = message;
                this.type = type;
                this.choices = choices;
            }

            public PromptResponse confirm(String selectedId) {
                return answer(new String[]{selectedId});
            }

            public PromptResponse confirm(String[] selectedIds) {
                return answer(selectedIds);
            }

            public PromptResponse confirm(Choice selectedChoice) {
                return answer(new String[]{selectedChoice.id});
            }
        }
    }
}
