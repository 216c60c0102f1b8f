/*
 * Puts flexible-adapter items into a RecyclerView in a test activity and checks how each item kind
 * writes user input back to the MutableLiveData it is given. The items covered are selectable
 * options sharing one selection, quantity items over a shared product list, and currency-input
 * items whose rows get rebound. showList builds and lays out the list, because rows can only be
 * found by position after a layout pass. The last test hosts ListFragment so that
 * EmptyStateController can be checked: it shows the empty view until the adapter holds a main
 * item, and a scrollable header alone does not count.
 */
package app.item;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrirex.app.managed.ManagedFragment;
import com.zenrirex.mikvahcloud.R;
import com.zenrirex.mikvahcloud.TestSupport;
import com.zenrirex.mikvahcloud.flex.FlexItemCloudHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.form.StringValidationRule;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import model.Product;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list items' edits through their LiveData, and the empty state, as the list screens use them. */
@RunWith(RobolectricTestRunner.class)
public class ListItemsTest {

	@After
	public void tearDown() {
		TestSupport.close();
	}

	private RecyclerView showList(List<IFlexible> items) {
		AppCompatActivity activity = TestSupport.start(AppCompatActivity.class);
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(new FlexibleAdapter<>(items, null, true));
		activity.setContentView(list);
		layOut(list);
		return list;
	}

	/**
	 * The main looper is idled first so that work posted to it runs before the layout pass creates
	 * and binds the view holders.
	 */
	private static void layOut(RecyclerView list) {
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.layout((AppCompatActivity) list.getContext());
	}

	/**
	 * Works only for a position that is currently laid out, because
	 * findViewHolderForAdapterPosition returns null otherwise. Callers therefore lay out first.
	 */
	private static View row(RecyclerView list, int position, int id) {
		return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
	}

	@Test
	public void clickingAnOptionSelectsItAlone() throws Exception {
		// Both options share this LiveData. Its value is the selected option's key and starts at
		// "a".
		MutableLiveData<String> selection = new MutableLiveData<>("a");
		RecyclerView list = showList(Arrays.asList(
				new SelectableValueItem<>(new StringValidationRule("a", "Option A"), selection),
				new SelectableValueItem<>(new StringValidationRule("b", "Option B"), selection)));
		assertEquals("Option B", ((TextView) row(list, 1, R.id.valueText)).getText().toString());
		assertEquals(View.VISIBLE, row(list, 0, R.id.ivSelectionIcon).getVisibility());
		assertEquals(View.GONE, row(list, 1, R.id.ivSelectionIcon).getVisibility());

		// Tapping row 1 writes its key "b" into the shared LiveData.
		TestSupport.click(list.findViewHolderForAdapterPosition(1).itemView);
		assertEquals("b", selection.getValue());
		// the screens redraw the list when the selection changes
		list.getAdapter().notifyDataSetChanged();
		layOut(list);
		assertEquals(View.GONE, row(list, 0, R.id.ivSelectionIcon).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1, R.id.ivSelectionIcon).getVisibility());
	}

	@Test
	public void typingAQuantitySetsThatProduct() {
		// Only the towel gets a name and a price. The robe keeps its defaults apart from its id.
		Product towel = new Product(), robe = new Product();
		towel.id = 1;
		towel.name = "Towel";
		towel.price = "3";
		robe.id = 2;
		MutableLiveData<ArrayList<Product>> products = new MutableLiveData<>(new ArrayList<>(Arrays.asList(towel, robe)));
		// Counts how many times the list is published. The counter is reset after observeForever,
		// because LiveData delivers its current value to a new observer straight away.
		int[] published = {0};
		products.observeForever(p -> published[0]++);
		published[0] = 0;
		// The second item asks for id 99, which is not in the list, so its row shows "-" and hides
		// its input. Binding the rows must not publish anything.
		RecyclerView list = showList(Arrays.asList(new QuantityItem(products, 1), new QuantityItem(products, 99)));
		assertEquals(0, published[0]);
		assertEquals("Towel - $3", ((TextView) row(list, 0, R.id.valueText)).getText().toString());
		assertEquals("-", ((TextView) row(list, 1, R.id.valueText)).getText().toString());
		assertEquals(View.GONE, row(list, 1, R.id.tilValue).getVisibility());

		TextView quantity = (TextView) row(list, 0, R.id.flexQty);
		// Each text change publishes once. "3" sets the quantity to 3, "3x" is not a number and
		// resets it to 0, and "2" followed by "" ends at 0, which makes four publishes in all.
		quantity.setText("3");
		assertEquals(3, towel.getQuantity());
		assertEquals(0, robe.getQuantity());
		assertEquals(1, published[0]);
		quantity.setText("3x");
		assertEquals(0, towel.getQuantity());
		quantity.setText("2");
		quantity.setText("");
		assertEquals(0, towel.getQuantity());
		assertEquals(4, published[0]);
	}

	@Test
	public void aRecycledAmountRowKeepsEachRowsAmount() {
		// Both items share the choice LiveData, and each has its own amount LiveData. The keys of
		// the two rules differ only in letter case.
		MutableLiveData<String> choice = new MutableLiveData<>("other");
		MutableLiveData<String> first = new MutableLiveData<>("5"), second = new MutableLiveData<>("7");
		RecyclerView list = showList(Arrays.asList(
				new CurrencyInputItem<>(new StringValidationRule("other", "Other"), choice, first),
				new CurrencyInputItem<>(new StringValidationRule("Other", "Other"), choice, second)));
		// the first row's holder is bound to the second row, as when it is recycled
		list.getAdapter().onBindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
		// Idling lets any handling that the rebind triggered run. The assertions then check that
		// neither row's amount was written into the other row's LiveData.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", first.getValue());
		assertEquals("7", second.getValue());
	}

	/** A list screen's fragment with the list-states layout. */
	public static class ListFragment extends ManagedFragment {
		@Override
		protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			// The list-states layout holds the recyclerView and emptyView ids that the test looks
			// up.
			return inflater.inflate(R.layout.layout_list_states, container, false);
		}

		@Override
		public String getScreenName() {
			return "list";
		}
	}

	@Test
	public void emptyStateCountsOnlyMainItems() {
		AppCompatActivity activity = TestSupport.start(AppCompatActivity.class);
		ListFragment fragment = new ListFragment();
		// commitNow attaches the fragment synchronously, so findView can reach its views right
		// after.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		RecyclerView list = (RecyclerView) fragment.findView(R.id.recyclerView);
		View empty = fragment.findView(R.id.emptyView);
		EmptyStateController state = new EmptyStateController(fragment, list);

		// With no adapter set yet, the list counts as empty: the empty view shows and the list is
		// hidden.
		state.updateEmptyState();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		FlexibleAdapter<IFlexible> adapter = new FlexibleAdapter<>(new ArrayList<>(), null, true);
		// A scrollable header alone still leaves the empty view showing.
		adapter.addScrollableHeader(new FlexItemCloudHeader("Nearby"));
		list.setAdapter(adapter);
		state.updateEmptyState();
		assertEquals(View.VISIBLE, empty.getVisibility());

		// One main item is enough to hide the empty view and show the list.
		adapter.addItem(new TextItem("Crown Heights Mikvah"));
		state.updateEmptyState();
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
