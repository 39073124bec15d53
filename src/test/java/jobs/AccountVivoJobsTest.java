package jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A VIVO-distributed build: the auto login goes through the VIVO account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountVivoJobsTest extends StoreAccountJobs {

    @Test
    public void autoLoginUsesTheVivoAccount() throws Exception {
        autoLoginUsesTheStoreAccount("VIVO");
    }
}
