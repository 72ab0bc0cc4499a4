/* Stand-in for the SMS verification-code SDK's event handler (see SMSSDK). */
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
