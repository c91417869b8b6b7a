/*
 * Wraps one nullable Boolean result; with no annotations, a default Jackson mapper names it
 * resetPassword after the getter.
 */
package fr.valtavik.mcasino.model.user;

public class ResetPasswordResult {
    private Boolean ResetPassword;

    public Boolean getResetPassword() {
        return ResetPassword;
    }

    public void setResetPassword(Boolean resetPassword) {
        ResetPassword = resetPassword;
    }

    public ResetPasswordResult(Boolean resetPassword) {
        ResetPassword = resetPassword;
    }

    public ResetPasswordResult() {
    }
}
