// Stand-in for the ad SDK's dislike dialog (renamed): its callback.
package b.e.a.a;

public class g0 {
    public interface a {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
