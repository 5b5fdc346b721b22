// Stand-in for the ad SDK's error (renamed).
package b.e.a.a;

public class b_2 {
    private final int code;
    private final String msg;

    public b_2(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() { return code; }

    public String getMsg() { return msg; }

    @Override
    public String toString() { return code + ": " + msg; }
}
