/*
 * Decides how often a failed RoboSpice request is retried: three attempts by default, one fewer
 * after each failure, and none left once a failure's cause is a CasinoWsError.
 */
package fr.valtavik.mcasino.retry;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

import fr.valtavik.mcasino.webservice.CasinoWsError;

public class CasinoRetryPolicy implements RetryPolicy{

    protected int retryCount = 3;
    private long delayBeforeRetry = 2500;
    private float backOffMultiplier = 1.0f;


    @Override
    public long getDelayBeforeRetry() {
        return 0;
    }


    @Override
    public int getRetryCount() {
        return retryCount;

    }


    @Override
    public void retry(SpiceException e) {
        // A web-service error cuts the count to zero at once instead of spending one attempt.
        if(e.getCause() instanceof CasinoWsError){
            retryCount = 0;
        }else{
            retryCount--;
            delayBeforeRetry = (long) (delayBeforeRetry * backOffMultiplier);
        }
    }

}
