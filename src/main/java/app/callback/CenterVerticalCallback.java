package app.callback;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Animation curve of the first-run tap-target prompt (see app.ui.prompt.PromptBuilder): the
 * prompt grows fast and settles slowly.
 */
public class CenterVerticalCallback extends FastOutSlowInInterpolator {
}
