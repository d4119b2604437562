/*
 * Checks under Robolectric that the app's generated request manager, builder and options classes
 * keep returning their own types through long chains of calls. It also checks that the app module
 * class carries the GlideModule annotation.
 */
package app.download;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.belsario.scanbaby.models.MyAppGlideModule;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRequestTest {
    @Test
    public void requestApiKeepsTheAppTypes() {
        AppRequestManager manager = new AppRequestManager(null, null, null, RuntimeEnvironment.getApplication());
        manager.s(new c2.g_2());
        assertTrue(manager.m instanceof AppRequestOptions);

        // Every override casts to its own class, so a chain ending in the app type passed them all.
        manager.m();
        RequestBuilder builder = manager.p(Uri.EMPTY).y_4().w_3(new AppRequestOptions()).v(null).C(null);
        assertTrue(builder.c_5().i().j().k().m(4, 4).n().r().u().d(Object.class).b() instanceof AppRequestBuilder);
        // Options built on their own, outside any manager, must keep the app type through the same
        // kinds of calls.
        assertTrue(new AppRequestOptions().a(new c2.g_2()).c_5().e(null).p(null, null).q(null).i().j().k()
                .m(4, 4).n().r().u().b() instanceof AppRequestOptions);

        AppGlideModule module = new MyAppGlideModule();
        // Glide's annotation processor picks up a module only when it carries this annotation.
        assertNotNull(module.getClass().getAnnotation(GlideModule.class));
    }
}
