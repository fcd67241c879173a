/*
 * The host's part of starting the app, no more: Robolectric stands in for the phone. Starts the
 * server's stand-in (ApiServer) at ApplicationData's address, launches FinanceListActivity as the
 * launcher would, waits for its list, prints the screen's title, month and rows and saves the
 * screen to target/start.png. Run it with `mvn -B test -Dtest=StartApp`.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milavio.contaazul.R;
import com.milavio.contaazul.ui.FinanceListActivity;
import com.milavio.contaazul.util.ApplicationData;

import java.io.FileOutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(URI.create(ApplicationData.SERVER_URL).getPort());
		try {
			FinanceListActivity a = Robolectric.buildActivity(FinanceListActivity.class).setup().get();
			ListView list = (ListView) a.findViewById(R.id.lvStatement);
			for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("Title: " + a.getSupportActionBar().getTitle());
			System.out.println("Month: " + ((TextView) a.findViewById(R.id.tvMonth)).getText());
			ListAdapter rows = list.getAdapter();
			for (int i = 0; rows != null && i < rows.getCount(); i++) {
				View row = rows.getView(i, null, list);
				System.out.println("Row: " + text(row, R.id.tvDate) + " " + text(row, R.id.tvMonth) + "  "
						+ text(row, R.id.tvName) + "  " + text(row, R.id.tvValue));
			}
			View decor = a.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(shot));
			FileOutputStream out = new FileOutputStream("target/start.png");
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen saved to target/start.png");
		} finally {
			server.stop();
		}
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
