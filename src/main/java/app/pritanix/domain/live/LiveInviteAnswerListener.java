/*
 * Callback that receives an answer string once one is available.
 */
package app.pritanix.domain.live;

public interface LiveInviteAnswerListener {
    void onAnswerAvailable(String answer);
}
