package jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A OPPO-distributed build: the auto login goes through the OPPO account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountOppoJobsTest extends StoreAccountJobs {

    @Test
    public void autoLoginUsesTheOppoAccount() throws Exception {
        autoLoginUsesTheStoreAccount("OPPO");
    }
}
