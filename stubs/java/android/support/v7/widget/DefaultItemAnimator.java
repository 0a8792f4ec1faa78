/* Stand-in for recyclerview-v7's DefaultItemAnimator (not served by any registry): rows change without animation. */
package android.support.v7.widget;

/**
 * Extends no ItemAnimator.
 */
public class DefaultItemAnimator {
}
