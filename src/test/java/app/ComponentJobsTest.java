/*
 * Robolectric tests that build small views and helpers inside one plain activity and check their
 * results after the main looper is drained. They cover the chapter card pager, tinted radio
 * buttons, a square view, an auto-sizing grid, an async handler, bundle helpers and a binder stub.
 * Each test creates its own views and makes them the activity's content. The tests share only the
 * activity field, which is rebuilt because JUnit makes a new instance for every test method.
 */
package app;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import app.bundle.BundleBindersKt;
import app.bundle.BundleSizesKt;
import app.download.ChapterItem;
import app.download.ViewPagerMarginDecoration;
import app.dynamic.ObjectWrapper;
import app.handler.AsyncHandlersKt;
import app.tint.TintedRadioButton;
import app.ui.CardAdapter;

import com.belsario.scanbaby.R;
import com.belsario.scanbaby.models.AutoGridLayout;
import com.belsario.scanbaby.rendering.travaSquare;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentJobsTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Runs every task queued on the main looper, so posted layout and adapter work finishes before
     * the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardAdapterBindsImagesWithMarginsAndAppendsAtSecondToLast() {
        // The decoration must be added before the adapter so the first layout already gives each
        // card its margin.
        ViewPager2 pager = new ViewPager2(activity);
        activity.setContentView(pager);
        pager.addItemDecoration(new ViewPagerMarginDecoration(activity));
        // Three cards share one asset image.
        ArrayList<ChapterItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            items.add(new ChapterItem(THUMB));
        }
        pager.setAdapter(new CardAdapter(activity, items, pager));
        idle();
        // The pager's first child is its inner RecyclerView, and that view's first child is the
        // card of item 0.
        View card = ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals(R.id.itemCard, card.getId());
        assertNotNull(((ImageView) card.findViewById(R.id.itemImage)).getDrawable());
        // The card's left margin must equal the dimension resource truncated to whole pixels.
        int margin = (int) activity.getResources().getDimension(R.dimen.viewpager_current_item_horizontal_margin);
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).leftMargin);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Item 1 is second to last of three, so moving there makes the adapter append three more
        // items, doubling the count to 6.
        pager.setCurrentItem(1);
        idle();
        assertEquals(6, pager.getAdapter().getItemCount());
    }

    @Test
    public void tintedRadioButtonTakesXmlTintOrThemeColors() {
        // An XML tint wins over the theme colours.
        TintedRadioButton tinted = new TintedRadioButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.buttonTint, "#ff00ff00")
                .addAttribute(R.attr.useMaterialThemeColors, "true").build());
        // This button sets no buttonTint, so it depends only on the theme colours.
        TintedRadioButton themed = new TintedRadioButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "true").build());
        // A button not yet attached has no tint list; it is checked again only after being added
        // to the content view.
        assertNull(themed.getButtonTintList());
        LinearLayout root = new LinearLayout(activity);
        root.addView(tinted);
        root.addView(themed);
        activity.setContentView(root);
        // The XML buttonTint colour is kept even though useMaterialThemeColors is also true.
        assertEquals(0xff00ff00, tinted.getButtonTintList().getDefaultColor());
        // Colours are looked up per state set: enabled and checked gives 0xff1e88e5, while enabled
        // alone blends each channel as 33 × 0.54 + 255 × 0.46 ≈ 135, which is 0x87.
        int enabled = android.R.attr.state_enabled;
        int checked = android.R.attr.state_checked;
        assertEquals(0xff1e88e5, themed.getButtonTintList().getColorForState(new int[] {enabled, checked}, 0));
        // colorOnSurface #212121 at 0.54 over colorSurface white
        assertEquals(0xff878787, themed.getButtonTintList().getColorForState(new int[] {enabled}, 0));
    }

    @Test
    public void travaSquareIsSquareAndRaisedByHalf() {
        // A null attribute set is accepted.
        travaSquare square = new travaSquare(activity, null);
        // Measured 400 wide and 100 high, the view takes the width as its height and moves itself
        // up by half of it, 400 / 2 = 200.
        square.measure(makeMeasureSpec(400, EXACTLY), makeMeasureSpec(100, EXACTLY));
        assertEquals(400, square.getMeasuredHeight());
        assertEquals(-200f, square.getY(), 0f);
    }

    @Test
    public void autoGridColumnsFollowWidthOrDefault() {
        // With a 100px column width and padding of 30 on each side, 420 − 30 − 30 = 360 is left,
        // which holds three whole columns (360 / 100 rounded down).
        AutoGridLayout grid = new AutoGridLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.columnWidth, "100px").build());
        grid.setPadding(30, 0, 30, 0);
        grid.measure(makeMeasureSpec(420, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
        assertEquals(3, grid.getColumnCount());

        // Without a column width, the columnCount attribute of 4 is kept as it is.
        AutoGridLayout plain = new AutoGridLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.columnCount, "4").build());
        plain.measure(makeMeasureSpec(420, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
        assertEquals(4, plain.getColumnCount());
    }

    @Test
    public void asyncHandlerRunsPostedWorkOnItsLooper() {
        // The handler is built on the main looper, so posted work runs only when that looper is
        // drained.
        Handler handler = AsyncHandlersKt.createAsyncHandler(Looper.getMainLooper());
        boolean[] ran = {false};
        // A one-element array lets the lambda set a flag that the test reads afterwards.
        handler.post(() -> ran[0] = true);
        idle();
        assertSame(Looper.getMainLooper(), handler.getLooper());
        assertTrue(ran[0]);
    }

    @Test
    public void bundleHelpersStoreValuesAndNulls() {
        Bundle bundle = new Bundle();
        Binder binder = new Binder();
        BundleBindersKt.putBinder(bundle, "binder", binder);
        // A null binder and a null SizeF are still stored under their keys, so containsKey is true
        // while the value reads back null.
        BundleBindersKt.putBinder(bundle, "noBinder", null);
        BundleSizesKt.putSize(bundle, "size", new Size(2, 3));
        BundleSizesKt.putSizeF(bundle, "sizeF", null);
        assertSame(binder, bundle.getBinder("binder"));
        assertTrue(bundle.containsKey("noBinder"));
        assertEquals(new Size(2, 3), bundle.getSize("size"));
        assertTrue(bundle.containsKey("sizeF"));
        assertNull(bundle.getSizeF("sizeF"));
    }

    @Test
    public void objectWrapperStubAnswersItsDescriptorAndRejectsOthers() throws Exception {
        ObjectWrapper.ObjectWrapperStub stub = new ObjectWrapper.ObjectWrapperStub();
        // The stub reports this descriptor and returns itself from a local query with it.
        String descriptor = "com.google.android.gms.dynamic.IObjectWrapper";
        assertEquals(descriptor, stub.getInterfaceDescriptor());
        assertSame(stub, stub.queryLocalInterface(descriptor));
        // A parcel whose interface token names another descriptor must make onTransact throw
        // SecurityException; setDataPosition(0) rewinds the parcel so the token is read from its
        // start.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("other");
        data.setDataPosition(0);
        assertThrows(SecurityException.class, () -> stub.onTransact(1, data, Parcel.obtain(), 0));
    }

    /**
     * An asset URI, so the card image loads from the app's own assets with no network.
     */
    private static final String THUMB = "file:///android_asset/chapter/1Head/thumb.jpg";
}
