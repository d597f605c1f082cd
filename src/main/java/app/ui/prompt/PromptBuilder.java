package app.ui.prompt;

import android.app.Activity;
import android.view.View;
import android.view.animation.Interpolator;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * A first-run tap-target prompt (MaterialTapTargetPrompt) on one view, built by PromptBuilderImpl.
 */
public class PromptBuilder {

    /**
     * Told of every state change of the prompt (MaterialTapTargetPrompt.STATE_*), from the
     * reveal on.
     */
    public interface PromptListener {
        void onClick(PromptBuilder promptBuilder, int state);
    }

    private MaterialTapTargetPrompt prompt;

    PromptBuilder() {
    }

    /**
     * Shows the prompt. Nothing is shown when the prompt could not be built (no target or text).
     */
    public void show() {
        if (prompt != null) {
            prompt.show();
        }
    }

    public static class PromptBuilderImpl {
        private final MaterialTapTargetPrompt.Builder builder;
        private PromptListener promptListener;

        public PromptBuilderImpl(Activity activity) {
            builder = new MaterialTapTargetPrompt.Builder(activity);
        }

        public PromptBuilderImpl setTarget(View target) {
            builder.setTarget(target);
            return this;
        }

        /**
         * First line, a string resource.
         */
        public PromptBuilderImpl setTitle(int title) {
            builder.setPrimaryText(title);
            return this;
        }

        /**
         * Second line, a string resource.
         */
        public PromptBuilderImpl setText(int text) {
            builder.setSecondaryText(text);
            return this;
        }

        /**
         * The curve of the prompt's animations.
         */
        public PromptBuilderImpl setCallback(Interpolator interpolator) {
            builder.setAnimationInterpolator(interpolator);
            return this;
        }

        /**
         * A colour value (not a resource id).
         */
        public PromptBuilderImpl setBackgroundColor(int color) {
            builder.setBackgroundColour(color);
            return this;
        }

        public PromptBuilderImpl setPromptListener(PromptListener listener) {
            promptListener = listener;
            return this;
        }

        /**
         * Whether a touch outside the target dismisses the prompt.
         */
        public PromptBuilderImpl setAutoDismiss(boolean autoDismiss) {
            builder.setAutoDismiss(autoDismiss);
            return this;
        }

        public PromptBuilder create() {
            final PromptBuilder promptBuilder = new PromptBuilder();
            final PromptListener listener = promptListener;
            if (listener != null) {
                builder.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        listener.onClick(promptBuilder, state);
                    }
                });
            }
            promptBuilder.prompt = builder.create();
            return promptBuilder;
        }
    }
}
