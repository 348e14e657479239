/*
 * Stand-in for the support library's Fragment: Glide 3.8.0 names it in its API, the project never uses it.
 */
package android.support.v4.app;

public class Fragment {
}
