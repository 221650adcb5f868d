package zzscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.veldavan.backend.BackendServer;
import com.veldavan.orderapp.*;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZzScratchSmokeTest {
    void idle(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10); }
    }
    @Test
    public void menuToCart() throws Exception {
        BackendServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Locale.setDefault(Locale.ENGLISH);
        Intent cat = new Intent(RuntimeEnvironment.getApplication(), ActivityRecipesByCategory.class);
        cat.putExtra("ORDER_MODE", "1"); cat.putExtra("STORE_ID", "0003"); cat.putExtra("STORE_NAME", "Zhongshan");
        ActivityRecipesByCategory c = Robolectric.buildActivity(ActivityRecipesByCategory.class, cat).setup().get();
        ListView cl = c.findViewById(R.id.lsv_category);
        idle(() -> cl.getChildCount() > 0);
        System.out.println("cats " + cl.getChildCount() + " " + ((TextView) cl.getChildAt(0).findViewById(R.id.order_cat_title)).getText()
            + " title " + ((TextView) c.findViewById(R.id.toolbar_title)).getText());
        cl.performItemClick(cl.getChildAt(0), 0, 0);
        Intent next = shadowOf(c).getNextStartedActivity();
        System.out.println("next " + next.getComponent() + " " + next.getExtras() + " IDD " + JsonConfig.CATEGORY_IDD);
        ActivityMenuItems m = Robolectric.buildActivity(ActivityMenuItems.class, next).setup().get();
        ListView ml = m.findViewById(R.id.lsv_menu_item);
        idle(() -> ml.getChildCount() > 0);
        View row = ml.getChildAt(0);
        System.out.println("item " + ((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.price1)).getText());
        row.findViewById(R.id.news_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        View root = d != null ? d.getWindow().getDecorView() : m.getWindow().getDecorView();
        TextView t = root.findViewById(R.id.attr_title);
        System.out.println("dialog title " + (t == null ? null : t.getText()));
        root.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("counter " + ((TextView) m.findViewById(R.id.ab_custom_card_counter)).getText()
            + " vis " + m.findViewById(R.id.ab_custom_card).getVisibility());
        System.out.println("cart name " + new TinyDB(m).getListObject("cartList", ItemCart.class).get(0).getItemName());
        m.findViewById(R.id.ab_custom_card).performClick();
        System.out.println("cart " + shadowOf(m).getNextStartedActivity().getExtras());
    }
}
