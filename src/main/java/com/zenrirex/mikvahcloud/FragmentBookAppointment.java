/*
 * Runs a multi-page flow for booking a new appointment or changing an existing one. It fetches the
 * mikvah's availability, builds only the pages that apply, and each page writes the user's choices
 * into one shared BookingViewModel. The fragment watches date, service and time to fetch time
 * options and to unlock later pages step by step. The order matters: loadAvailability stores
 * availability and seeds the view model before it builds the pager, because the pages read both.
 * The summary's book button runs submit, which checks the choices, may first collect a new card,
 * and then creates or updates the appointment.
 */
package com.zenrirex.mikvahcloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.ViewPager;

import util.AppLog;
import util.DateFormats;
import util.DimenUtils;
import util.ListUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import widget.CalendarConfig;
import widget.PagerAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.zenrirex.app.managed.ManagedFragment;
import com.zenrirex.mikvahcloud.PageBase.PageInfo;
import com.zenrirex.widget.FormLayout;
import com.zenrirex.widget.NoSwipeViewPager;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import app.form.FormBuilder;
import app.form.LabeledTextRow;
import app.form.MultilineEditRow;
import app.form.StringValidationRule;
import app.form.TextRow;
import app.form.ValidationRule;
import app.form.ValidationUtils;

import app.item.CurrencyInputItem;
import app.item.QuantityItem;
import app.item.SelectableValueItem;
import app.item.TextItem;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import json.Bundles;

import model.Appointment;
import model.Availability;
import model.Mikvah;
import model.PaymentCard;
import model.Product;
import model.Service;
import model.TimeOptions;

import api.ApiCallback;
import api.ApiClient;
import api.ApiError;

/**
 * Acts as the add-card dialog's listener, so a card entered during submit comes back through
 * onPayment.
 */
public class FragmentBookAppointment extends AppFragment implements DialogPaymentAdd.OnPaymentListener {
  /**
   * Date step: a calendar limited to the available range in which only unbooked days can be
   * picked. A pick is written to selectedDate, which the fragment observes to refresh time options
   * and unlock pages.
   */
  class PageDate extends PageBase {
    @BindView(R.id.form_layout)
    FormLayout formLayout;

    PageDate(View view, PageInfo pageInfo) {
      super(view, pageInfo);
      ButterKnife.bind(this, view);

      FormBuilder form = formLayout.getBuilder();
      // The availability note title appears only when availability is loaded and its note is
      // non-empty. The mikvah name title is always added after it.
      if (availability != null && !TextUtils.isEmpty(availability.note)) {
        form.addTitleRow().setContent(availability.note);
      }

      form.addTitleRow().setContent(mikvahName);

      form.addUnlabeledSection();
      CalendarConfig calendarConfig = form.addRow(new CalendarConfig());
      bindCalendar(calendarConfig);
      form.endSection();
    }

    /**
     * With no available date the calendar keeps its range and every day is disabled. The sort
     * reorders availability.availableDates in place, so later readers see the sorted order.
     */
    private void bindCalendar(CalendarConfig calendarConfig) {
      List<Availability.AvailableDate> dates = availability.availableDates;
      Collections.sort(dates);

      // Limit the calendar to the first and last available dates
      if (!dates.isEmpty()) {
        calendarConfig.getCalendarView()
            .newState()
            .setMinimumDate(dates.get(0).getDate())
            .setMaximumDate(dates.get(dates.size() - 1).getDate())
            .commit();
      }

      ArrayList<CalendarDay> enabledDates = new ArrayList<>();
      for (Availability.AvailableDate availableDate : availability.availableDates) {
        if (!availableDate.booked) {
          enabledDates.add(CalendarDay.from(availableDate.getDate()));
        }
      }
      calendarConfig.setEnabledDates(enabledDates);

      // Restores an earlier choice, such as the appointment date seeded by loadFrom, so the
      // calendar opens with it marked.
      CalendarDay selectedDay = viewModel.selectedDate.getValue();
      if (selectedDay != null) {
        calendarConfig.setSelectedDate(selectedDay.getDate());
      }

      calendarConfig.setOnDateClickListener(this::onDateSelected);
    }

    private void onDateSelected(MaterialCalendarView widget, @Nullable CalendarDay date, boolean selected) {
      // A deselected day arrives as null and clears the choice, so updateEnabledPages stops
      // unlocking the service page.
      viewModel.selectedDate.setValue(date);
    }
  }

  /**
   * Products step: one quantity row per product in the view model, each tied to the products
   * LiveData by product id.
   */
  class PageProducts extends PageBase {
    private FlexibleAdapter<IFlexible> adapter;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.list_loading)
    ProgressBar listLoading;

    PageProducts(View view, PageInfo pageInfo) {
      super(view, pageInfo);
      ButterKnife.bind(this, view);

      loadItems();
    }

    private void loadItems() {
      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

      ArrayList<IFlexible> items = new ArrayList<>();

      items.add(new TextItem("Select products"));

      // With no products, only the header row is listed.
      ArrayList<Product> products = getViewModel().products.getValue();
      if (products != null && DimenUtils.size(products) > 0) {
        for (Product product : products) {
          items.add(new QuantityItem(getViewModel().products, product.id));
        }
      }

      // The first call creates and attaches the adapter; later calls swap in the new rows on the
      // same adapter.
      if (adapter == null) {
        adapter = new FlexibleAdapter<>(items, null, true);
        recyclerView.setAdapter(adapter);
      } else {
        adapter.updateDataSet(items);
      }
    }
  }

  /**
   * Payment step: one row per saved card plus an add-card row, all bound to paymentMethod. A
   * separate pay-in-person row appears when availability allows paying in person.
   */
  class PagePayment extends PageBase {
    private FlexibleAdapter<IFlexible> adapter;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.lay_pay_in_person)
    RelativeLayout layPayInPerson;

    @BindView(R.id.list_loading)
    ProgressBar listLoading;

    @BindView(R.id.tv_pay_in_person_note)
    TextView tvPayInPersonNote;

    @BindView(R.id.pay_in_person_iv_checkmark)
    ImageView payInPersonIvCheckmark;

    PagePayment(View view, PageInfo pageInfo) {
      super(view, pageInfo);
      ButterKnife.bind(this, view);
      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

      setup();
    }

    private void setup() {
      loadItems();

      // These observers follow the fragment's lifecycle, not this page's visibility, so they fire
      // while any page is showing.
      getViewModel().paymentMethod.observe(FragmentBookAppointment.this, this::onPaymentChanged);
      getViewModel().cards.observe(FragmentBookAppointment.this, this::onCardsChanged);

      // The pay-in-person row shows only when availability.payInPerson reads true. Its note line
      // hides when the note is empty, and its checkmark shows when paymentMethod is already
      // pay_in_person.
      if (DimenUtils.toBoolean(availability.payInPerson)) {
        layPayInPerson.setVisibility(View.VISIBLE);
        tvPayInPersonNote.setVisibility(TextUtils.isEmpty(availability.payInPersonNote) ? View.GONE : View.VISIBLE);
        tvPayInPersonNote.setText(availability.payInPersonNote);
        payInPersonIvCheckmark.setVisibility(DimenUtils.isEqual(getViewModel().paymentMethod.getValue(), "pay_in_person") ? View.VISIBLE : View.GONE);
        layPayInPerson.setOnClickListener(this::onPayInPersonClicked);
      } else {
        layPayInPerson.setVisibility(View.GONE);
      }
    }

    private void onPayInPersonClicked(View view) {
      // Stores the fixed marker pay_in_person, which submit and getPaymentLabel recognise.
      getViewModel().paymentMethod.setValue("pay_in_person");
    }

    private void onPaymentChanged(String paymentMethod) {
      // notifyDataSetChanged rebinds every row so the list shows the new choice. The in-person row
      // lies outside the list, so its checkmark is set separately.
      if (adapter != null) {
        animateChange((ViewGroup) recyclerView.getParent());
        adapter.notifyDataSetChanged();
        payInPersonIvCheckmark.setVisibility(DimenUtils.isEqual(getViewModel().paymentMethod.getValue(), "pay_in_person") ? View.VISIBLE : View.GONE);
      }
    }

    /**
     * A new card changes which options exist, so the rows are rebuilt rather than just rebound.
     */
    private void onCardsChanged(ArrayList<PaymentCard> cards) {
      if (adapter != null) {
        animateChange(recyclerView);
        loadItems();
      }
    }

    private void loadItems() {
      ArrayList<IFlexible> items = new ArrayList<>();

      items.add(new TextItem(getString(R.string.select_payment)));
      ArrayList<PaymentCard> cards = getViewModel().cards.getValue();
      // Null cards become an empty list so fromCards still adds the add-card option. For example,
      // two saved cards give a header and three options.
      if (cards == null) {
        cards = new ArrayList<>();
      }
      List<PaymentOption> paymentOptions = PaymentOption.fromCards(cards, true, availability);
      for (PaymentOption paymentOption : paymentOptions) {
        items.add(new SelectableValueItem(paymentOption, getViewModel().paymentMethod));
      }

      // A new adapter is attached on each call, so the rows always match the current cards.
      adapter = new FlexibleAdapter<>(items, null, true);
      recyclerView.setAdapter(adapter);
    }
  }

  /**
   * Donation step: one row per donation option in the mikvah's settings. The other option becomes
   * a currency input tied to donationOther; the rest are plain choices tied to donationChoice.
   */
  class PageDonation extends PageBase {
    private FlexibleAdapter<IFlexible<?>> adapter;

    @BindView(R.id.list_loading)
    ProgressBar listLoading;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    PageDonation(View view, PageInfo pageInfo) {
      super(view, pageInfo);
      ButterKnife.bind(this, view);

      buildList();
    }

    private void onChoiceChanged(String value) {
      if (adapter != null) {
        animateChange(recyclerView);
        adapter.notifyDataSetChanged();
      }
    }

    private void buildList() {
      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

      ArrayList<IFlexible<?>> items = new ArrayList<>();

      items.add(new TextItem("Would you like to make a donation?", availability.donationPrompt));

      List<String> options = null;
      if (mikvah != null && mikvah.donationSettings != null) {
        options = mikvah.donationSettings.donationOptions;
      }
      if (options != null && DimenUtils.size(options) > 0) {
        for (String option : options) {
          String displayName = formatDonation(option);
          // formatDonation turns the raw option other into the label Other, and that label picks
          // the input row. For example, options 0, 18 and other give No Thank You, a currency
          // label for 18, and an input row.
          if (DimenUtils.isEqual(displayName, "Other")) {
            items.add(new CurrencyInputItem(new StringValidationRule(option, displayName), getViewModel().donationChoice, getViewModel().donationOther));
          } else {
            items.add(new SelectableValueItem<>(new StringValidationRule(option, displayName), getViewModel().donationChoice));
          }
        }
      }

      // Registered after the rows exist, so a changed choice rebinds the current adapter with an
      // animation.
      getViewModel().donationChoice.observe(FragmentBookAppointment.this, this::onChoiceChanged);

      if (adapter == null) {
        adapter = new FlexibleAdapter<>(items, null, true);
        recyclerView.setAdapter(adapter);
      } else {
        adapter.updateDataSet(items);
      }
    }
  }

  /**
   * Summary step: one tappable row per choice that jumps back to its page, plus a note row for the
   * chosen slot. Each row observes its LiveData, so edits on other pages show here as soon as they
   * are made.
   */
  class PageSummary extends PageBase {
    @BindView(R.id.form_layout)
    FormLayout formLayout;

    PageSummary(View view, PageInfo pageInfo) {
      super(view, pageInfo);
      ButterKnife.bind(this, view);

      buildForm();
    }

    private void buildForm() {
      FormBuilder form = formLayout.getBuilder();

      form.addSectionWithLabel("Appointment Summary For " + mikvahName);

      // Date
      CalendarDay date = getViewModel().selectedDate.getValue();
      // N/A marks a value that is not chosen yet, here and in the rows below.
      String formattedDate = date == null ? "N/A" : DateFormats.displayDate.format(date.getDate());
      LabeledTextRow dateRow = form.addLabeledText()
          .setLabel("Date")
          .setContent(formattedDate)
          .setChevronVisible(true)
          .apply(this::attachDateClick);
      // The row keeps listening after it is built, so a date changed on the date page rewrites
      // this text.
      getViewModel().selectedDate.observe(FragmentBookAppointment.this, calendarDay -> PageSummary.bindDate(dateRow, calendarDay));

      // Service
      String selectedServiceName = getViewModel().selectedService.getValue();
      Service selectedService = findServiceByName(selectedServiceName);
      // Shows the name and the raw price string; for example, a service Standard priced 20 reads
      // Standard ($20).
      String serviceContent = selectedService == null ? "N/A" : selectedService.name + " ($" + selectedService.price + ")";
      LabeledTextRow serviceRow = form.addLabeledText()
          .setLabel("Service")
          .setContent(serviceContent)
          .setChevronVisible(true)
          .apply(this::attachServiceClick);
      getViewModel().selectedService.observe(FragmentBookAppointment.this, serviceName -> bindServiceRow(serviceRow, serviceName));

      // Time
      String selectedTime = getViewModel().selectedTime.getValue();
      TimeOptions.TimeSlot timeSlot = findTimeSlot(selectedTime);
      String timeContent = timeSlot == null ? "N/A" : timeSlot.label;
      LabeledTextRow timeRow = form.addLabeledText()
          .setLabel("Time")
          .setContent(timeContent)
          .setChevronVisible(true)
          .apply(this::attachTimeClick);
      getViewModel().selectedTime.observe(FragmentBookAppointment.this, selected -> bindTimeRow(timeRow, selected));

      // isPageEnabled asks only whether the adapter built a page of that type, so a row appears
      // even if its page is still locked. Type 4 is donation.
      if (isPageEnabled(4)) {
        // Donation
        String choice = getViewModel().donationChoice.getValue();
        String other = getViewModel().donationOther.getValue();
        String donationContent = formatDonation(choice);
        // Only the other choice gets the typed amount appended; for example, other with 25 reads
        // Other ($25).
        if (DimenUtils.isEqual(choice, "other") && !TextUtils.isEmpty(other)) {
          donationContent += " ($" + other + ")";
        }
        LabeledTextRow donationRow = form.addLabeledText()
            .setLabel("Donation")
            .setContent(donationContent == null ? "N/A" : donationContent)
            .setChevronVisible(true)
            .apply(this::attachDonationClick);
        getViewModel().donationChoice.observe(FragmentBookAppointment.this, choice1 -> bindDonationChoice(donationRow, choice1));
        getViewModel().donationOther.observe(FragmentBookAppointment.this, other1 -> bindDonationOther(donationRow, other1));
      }

      if (isPageEnabled(3)) {
        // Products
        String productsContent = formatProducts(getViewModel().products.getValue());
        LabeledTextRow productsRow = form.addLabeledText()
            .setLabel("Products")
            .setContent(productsContent)
            .setChevronVisible(true)
            .apply(this::attachProductsClick);
        getViewModel().products.observe(FragmentBookAppointment.this, products1 -> bindProducts(productsRow, products1));
      }

      // Types 5 and 6, instructions and payment, exist only for new bookings, so a change hides
      // both rows.
      if (isPageEnabled(5)) {
        // Instructions
        String instructions = getViewModel().instructions.getValue();
        LabeledTextRow otherRow = form.addLabeledText()
            .setLabel("Other Instructions")
            .setContent(instructions == null ? "N/A" : instructions)
            .setChevronVisible(true)
            .apply(this::attachOtherClick);
        getViewModel().instructions.observe(FragmentBookAppointment.this, instructions1 -> PageSummary.bindOtherInstructions(otherRow, instructions1));
      }

      if (isPageEnabled(6)) {
        // Payment
        String paymentMethod = getViewModel().paymentMethod.getValue();
        String paymentContent = getPaymentLabel(paymentMethod);
        LabeledTextRow paymentRow = form.addLabeledText()
            .setLabel("Payment Method")
            .setContent(paymentContent == null ? "N/A" : paymentContent)
            .setChevronVisible(true)
            .apply(this::attachPaymentClick);
        getViewModel().paymentMethod.observe(FragmentBookAppointment.this, paymentMethod1 -> bindPaymentMethod(paymentRow, paymentMethod1));
      }
      form.endSection();

      // Note of the selected time slot, hidden when there is none
      String slotNote = timeSlot == null ? null : timeSlot.note;
      if (TextUtils.isEmpty(slotNote)) {
        slotNote = null;
      }
      TextRow slotNoteRow = form.addTextRow().setContent(slotNote).setClickableOverride(false);
      slotNoteRow.setHidden(TextUtils.isEmpty(slotNote));
      getViewModel().selectedTime.observe(FragmentBookAppointment.this, time -> bindSlotNote(slotNoteRow, time));

      // A service change alters the price, so the total is recomputed.
      getViewModel().selectedService.observe(FragmentBookAppointment.this, this::onServiceChanged);

      // The book button label follows each formatted total that updateTotal posts.
      getViewModel().total.observe(FragmentBookAppointment.this, this::updateBookButton);

      // Computes the first total. After that, the product, donation and service observers
      // recompute it.
      updateTotal();
    }

    private void bindProducts(LabeledTextRow row, ArrayList<Product> products) {
      row.setContent(formatProducts(products));
      updateTotal();
    }

    /**
     * Sums quantity times price over all products; null gives $0.00. For example, two at 3.50 and
     * one at 5 give $12.00.
     */
    private String formatProducts(ArrayList<Product> products) {
      if (products == null) {
        return "$0.00";
      }

      double total = 0;

      for (Product product : products) {
        total += product.getQuantity() * product.price();
      }

      return "$" + new DecimalFormat("0.00").format(total);
    }

    private void onServiceChanged(String service) {
      updateTotal();
    }

    /**
     * Changing an appointment shows the update label with no price. A new booking appends the
     * total, for example the book label followed by - $30.00.
     */
    private void updateBookButton(String total) {
      String label = appointment == null ? getString(R.string.book_appointment) : getString(R.string.update_appointment);
      if (appointment == null && total != null) {
        label += " - $" + total;
      }
      btnBookAppointment.setText(label);
    }

    /**
     * Both donation binders build the same text because either value can change first, and each
     * recomputes the total because both feed it.
     */
    private void bindDonationChoice(LabeledTextRow row, String choice) {
      String other = getViewModel().donationOther.getValue();
      String display = formatDonation(choice);
      if (DimenUtils.isEqual(choice, "other") && !TextUtils.isEmpty(other)) {
        display += " ($" + other + ")";
      }
      row.setContent(display);
      updateTotal();
    }

    private void bindDonationOther(LabeledTextRow row, String other) {
      String choice = getViewModel().donationChoice.getValue();
      String display = formatDonation(choice);
      if (DimenUtils.isEqual(choice, "other") && !TextUtils.isEmpty(other)) {
        display += " ($" + other + ")";
      }
      row.setContent(display);
      updateTotal();
    }

    private static void bindOtherInstructions(LabeledTextRow row, String instructions) {
      row.setContent(instructions == null ? "N/A" : instructions);
    }

    private void bindPaymentMethod(LabeledTextRow row, String paymentMethod) {
      String paymentContent = getPaymentLabel(paymentMethod);
      row.setContent(paymentContent == null ? "N/A" : paymentContent);
    }

    private void bindServiceRow(LabeledTextRow row, String serviceName) {
      Service service = findServiceByName(serviceName);
      String serviceContent = service == null ? "N/A" : service.name + " ($" + service.price + ")";
      row.setContent(serviceContent);
    }

    private void bindTimeRow(LabeledTextRow row, String selectedTime) {
      TimeOptions.TimeSlot timeSlot = findTimeSlot(selectedTime);
      String timeContent = timeSlot == null ? "N/A" : timeSlot.label;
      row.setContent(timeContent);
    }

    /**
     * Uses the same rule as the first build: an empty note becomes null and hides the row.
     */
    private void bindSlotNote(@NonNull TextRow slotNoteRow, @Nullable String selectedTime) {
      TimeOptions.TimeSlot timeSlot = findTimeSlot(selectedTime);
      String slotNote = timeSlot == null ? null : timeSlot.note;
      if (TextUtils.isEmpty(slotNote)) {
        slotNote = null;
      }
      slotNoteRow.setContent(slotNote);
      slotNoteRow.setHidden(TextUtils.isEmpty(slotNote));
    }

    private static void bindDate(LabeledTextRow row, CalendarDay calendarDay) {
      row.setContent(calendarDay == null ? "N/A" : DateFormats.displayDate.format(calendarDay.getDate()));
    }

    /**
     * The attach helpers are passed to apply, so each row gets its click listener while the
     * builder chain still yields the row.
     */
    private void attachDateClick(LabeledTextRow row) {
      row.setOnClickListener(this::onDateClick);
    }

    private void onDateClick(View view) {
      // Jumps use page types, not positions, so a tap lands on the right page even when optional
      // pages are absent. Type 0 is the date page.
      selectPageFromSummary(0);
    }

    private void attachServiceClick(LabeledTextRow row) {
      row.setOnClickListener(this::onServiceClick);
    }

    private void onServiceClick(View view) {
      selectPageFromSummary(1);
    }

    private void attachTimeClick(LabeledTextRow row) {
      row.setOnClickListener(this::onTimeClick);
    }

    private void onTimeClick(View view) {
      selectPageFromSummary(2);
    }

    private void onDonationClick(View view) {
      selectPageFromSummary(4);
    }

    private void attachDonationClick(LabeledTextRow row) {
      row.setOnClickListener(this::onDonationClick);
    }

    private void onProductsClick(View view) {
      selectPageFromSummary(3);
    }

    private void attachProductsClick(LabeledTextRow row) {
      row.setOnClickListener(this::onProductsClick);
    }

    private void onOtherClick(View view) {
      selectPageFromSummary(5);
    }

    private void attachOtherClick(LabeledTextRow row) {
      row.setOnClickListener(this::onOtherClick);
    }

    private void onPaymentClick(View view) {
      selectPageFromSummary(6);
    }

    private void attachPaymentClick(LabeledTextRow row) {
      row.setOnClickListener(this::onPaymentClick);
    }
  }

  /**
   * Instructions step: a five-line free-text field whose every edit is posted to instructions. The
   * summary row and the create request read that value.
   */
  class PageOther extends PageBase {
    @BindView(R.id.form_layout)
    FormLayout formLayout;

    PageOther(View view, PageInfo pageInfo) {
      super(view, pageInfo);
      ButterKnife.bind(this, view);

      buildForm();
    }

    private void buildForm() {
      FormBuilder form = formLayout.getBuilder();

      form.addSectionWithLabel("Is there anything you would like the attendant to know?");
      form.addMultilineEditText().multiline().setHint("i.e. I\u2019m a Kallah, This is my first time using a Mikvah\u2026")
          .apply(this::watchInstructions);
    }

    private void watchInstructions(MultilineEditRow row) {
      row.getEditText().setLines(5);
      row.getEditText().addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
          // postValue delivers the text asynchronously, so readers see it shortly after the
          // keystroke.
          getViewModel().instructions.postValue(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
      });
    }
  }

  /**
   * Service step: one selectable row per service, bound to selectedService by service name.
   */
  class PageService extends PageBase {
    FlexibleAdapter<IFlexible> adapter;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    PageService(View view, PageInfo pageInfo) {
      super(view, pageInfo);
      ButterKnife.bind(this, view);

      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      buildList();
    }

    private void onSelectionChanged(String value) {
      if (adapter != null) {
        animateChange(recyclerView);
        adapter.notifyDataSetChanged();
      }
    }

    private void buildList() {
      ArrayList<IFlexible> items = new ArrayList<>();
      // When an appointment is being changed, only services whose price string equals the
      // appointment's price are offered, and a note is shown with the header.
      if (appointment != null) {
        items.add(new TextItem("Select a service", getString(R.string.same_price_services_note)));
      } else {
        items.add(new TextItem("Select a service"));
      }

      List<Service> services;
      if (appointment != null) {
        services = filterServices(availability.services, appointment.price);
      } else {
        services = availability.services;
      }
      List<ServiceOption> serviceOptions = ServiceOption.fromServices(services);
      for (ServiceOption option : serviceOptions) {
        items.add(new SelectableValueItem<>(option, getViewModel().selectedService));
      }

      // A new selection rebinds all rows so the list marks the chosen one.
      getViewModel().selectedService.observe(FragmentBookAppointment.this, this::onSelectionChanged);

      adapter = new FlexibleAdapter<>(items, null, true);
      recyclerView.setAdapter(adapter);
    }
  }

  /**
   * Shows a spinner until a service is chosen and its time options have loaded. loadTimeOptions
   * resets timeOptions to null before each request.
   */
  class PageTime extends PageBase {
    @BindView(R.id.list_loading)
    ProgressBar listLoading;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private FlexibleAdapter<IFlexible<?>> adapter;

    PageTime(View view, PageInfo pageInfo) {
      super(view, pageInfo);
      ButterKnife.bind(this, view);

      loadOptions();
    }

    private void onSlotChanged(String slotId) {
      if (this.adapter != null) {
        animateChange(recyclerView);
        adapter.notifyDataSetChanged();
      }
    }

    /**
     * Rebuilds the list for each new set of options. For example, options with only a startLabel
     * give a header with a start message and no end message.
     */
    private void bindTimeOptions(TimeOptions timeOptions) {
      String selectedServiceName = getViewModel().selectedService.getValue();
      if (selectedServiceName == null || timeOptions == null) {
        recyclerView.setVisibility(View.GONE);
        listLoading.setVisibility(View.VISIBLE);
        return;
      }

      recyclerView.setVisibility(View.VISIBLE);
      listLoading.setVisibility(View.GONE);

      ArrayList<IFlexible<?>> items = new ArrayList<>();

      if (TextUtils.isEmpty(timeOptions.startLabel) && TextUtils.isEmpty(timeOptions.endLabel)) {
        items.add(new TextItem("Select a time"));
      } else {
        String startMessage = TextUtils.isEmpty(timeOptions.startLabel) ? null : getString(R.string.time_start_message, timeOptions.startLabel);
        String endMessage = TextUtils.isEmpty(timeOptions.endLabel) ? null : getString(R.string.time_end_message, timeOptions.endLabel);
        items.add(new TextItem("Select a time", startMessage, endMessage));
      }

      List<TimeSlotOption> options = TimeSlotOption.fromSlots(timeOptions.slots);
      // When no slot has places left, or none exist, a message naming the service is shown
      // instead.
      if (DimenUtils.size(options) <= 0) {
        items.add(new TextItem(getString(R.string.no_times_available, selectedServiceName)));
      }
      for (TimeSlotOption option : options) {
        items.add(new SelectableValueItem<>(option, getViewModel().selectedTime));
      }

      if (adapter == null) {
        adapter = new FlexibleAdapter<>(items, null, true);
        recyclerView.setAdapter(adapter);
      } else {
        adapter.updateDataSet(items);
      }
    }

    private void loadOptions() {
      recyclerView.setVisibility(View.GONE);
      listLoading.setVisibility(View.VISIBLE);

      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

      // Only the timeOptions observer fills the list. Requests are made by the fragment's
      // loadTimeOptions, never by this page.
      getViewModel().timeOptions.observe(FragmentBookAppointment.this, this::bindTimeOptions);
      getViewModel().selectedTime.observe(FragmentBookAppointment.this, this::onSlotChanged);
    }
  }

  /**
   * Adapts a saved card, or the add-card entry, to the value and label that a selectable row
   * needs. The value is what ends up in paymentMethod.
   */
  static class PaymentOption implements ValidationRule {
    private boolean addNew;
    private int index;
    Availability availability;

    PaymentCard card;

    PaymentOption(PaymentCard card) {
      this.card = card;
    }

    /**
     * Keeps the cards in order and appends the add-card entry last when addNew is true.
     */
    static ArrayList<PaymentOption> fromCards(List<PaymentCard> list, boolean addNew, Availability availability) {
      ArrayList<PaymentOption> paymentOptions = new ArrayList<>(list.size());
      for (PaymentCard card : list) {
        paymentOptions.add(new PaymentOption(card));
      }
      if (addNew) {
        paymentOptions.add(new PaymentOption(true, -1, availability));
      }
      return paymentOptions;
    }

    PaymentOption(boolean addNew, int index, Availability availability) {
      this.addNew = addNew;
      this.index = index;
      this.availability = availability;
    }

    @Override
    public String getValue() {
      // The fixed value add_new_card makes submit open the card dialog instead of booking.
      if (addNew) {
        return "add_new_card";
      }
      return card.id;
    }

    @Override
    public boolean matches(String value) {
      return ValidationUtils.validateEquals(this, value);
    }

    @Override
    public String getErrorMessage(Context context) {
      if (addNew) {
        // The wording depends on whether availability lists any saved card.
        return context.getString(DimenUtils.size(availability.cards) == 0 ? R.string.add_new_card : R.string.add_another_card);
      }
      return context.getString(R.string.card_description, card.brand, card.last4);
    }
  }

  /**
   * Presents a service as a choice whose value is its name, so selectedService holds names and
   * every lookup matches by name.
   */
  static class ServiceOption implements ValidationRule {
    Service service;

    ServiceOption(Service service) {
      this.service = service;
    }

    static ArrayList<ServiceOption> fromServices(List<Service> services) {
      ArrayList<ServiceOption> serviceOptions = new ArrayList<>(services.size());
      for (Service service : services) {
        serviceOptions.add(new ServiceOption(service));
      }
      return serviceOptions;
    }

    @Override
    public String getValue() {
      return service.name;
    }

    @Override
    public boolean matches(String value) {
      return ValidationUtils.validateEquals(this, value);
    }

    @Override
    public String getErrorMessage(Context context) {
      return service.name + " ($" + service.price + ")";
    }
  }

  static class TimeSlotOption implements ValidationRule {
    TimeOptions.TimeSlot slot;

    TimeSlotOption(TimeOptions.TimeSlot slot) {
      this.slot = slot;
    }

    /**
     * Drops slots with zero or fewer places remaining, so only bookable times appear.
     */
    static ArrayList<TimeSlotOption> fromSlots(List<TimeOptions.TimeSlot> slots) {
      ArrayList<TimeSlotOption> options = new ArrayList<>(slots.size());
      for (TimeOptions.TimeSlot slot : slots) {
        if (slot.remaining <= 0) {
          // Skip booked slots
          continue;
        }
        options.add(new TimeSlotOption(slot));
      }
      return options;
    }

    @Override
    public String getValue() {
      // Slot ids are what selectedTime holds, and what findTimeSlot and bookAppointment use.
      return slot.id;
    }

    @Override
    public boolean matches(String value) {
      return ValidationUtils.validateEquals(this, value);
    }

    @Override
    public String getErrorMessage(Context context) {
      return slot.label;
    }
  }

  /**
   * Argument keys. The mikvah and the appointment are stored as strings by Bundles.write and read
   * back in readArguments.
   */
  private static final String ARG_MIKVAH_NAME = "mikvah_name";
  private static final String ARG_MIKVAH_ID = "mikvah_id";
  private static final String ARG_APPOINTMENT = "appointment";
  private static final String ARG_MIKVAH = "mikvah";

  @BindView(R.id.tabLayout)
  TabLayout tabLayout;

  @BindView(R.id.viewPager)
  NoSwipeViewPager viewPager;

  @BindView(R.id.btnPrev)
  Button btnPrev;

  @BindView(R.id.btnNext)
  Button btnNext;

  @BindView(R.id.btnBookAppointment)
  Button btnBookAppointment;

  @BindView(R.id.contentLoading)
  ContentLoadingProgressBar contentLoading;

  @BindView(R.id.layContent)
  LinearLayout layContent;

  @BindView(R.id.coordinatorLayout)
  CoordinatorLayout coordinatorLayout;

  /**
   * Null until availability loads, and selectPage and isPageEnabled return early until then.
   */
  private PageAdapter pageAdapter;

  private String mikvahName;

  private int mikvahId;

  /**
   * Set only by a successful availability load. The pages and most helpers read it without a null
   * check.
   */
  private Availability availability;

  /**
   * Non-null when an existing appointment is being changed. It switches titles and labels, leaves
   * out the new-booking pages, and selects the update request.
   */
  private Appointment appointment;

  private BookingViewModel viewModel;

  /**
   * Unlock map keyed by page type and rebuilt whole by updateEnabledPages. While it is null,
   * PageAdapter.isEnabled reports every page as locked.
   */
  private HashMap<Integer, Boolean> enabledPages;

  /**
   * Set only through newInstanceForMikvah; without it no donation page is built.
   */
  private Mikvah mikvah;

  @SuppressLint("ClickableViewAccessibility")
  private void setupPager() {
    // The limit of 10 exceeds the eight pages the adapter can build at most, so no page is dropped
    // and rebuilt while the user moves between pages.
    viewPager.setOffscreenPageLimit(10);

    pageAdapter = new PageAdapter();
    viewPager.setAdapter(pageAdapter);

    // Removes any earlier listener so updateButtons runs once per page change.
    viewPager.clearOnPageChangeListeners();
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageSelected(int i) {
        updateButtons();
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });
    tabLayout.setupWithViewPager(viewPager);

    // Each of these calls refresh, which loads time options and recomputes the unlock map.
    getViewModel().selectedDate.observe(this, this::onDateChanged);
    getViewModel().selectedService.observe(this, this::onServiceChanged);
    getViewModel().selectedTime.observe(this, this::onTimeChanged);

    // Tabs of pages that are not enabled yet swallow touches
    LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
    for (int i = 0; i < tabStrip.getChildCount(); i++) {
      final int page = i;
      // A touch on a locked page's tab is consumed, so that tab cannot be selected. The loop index
      // matches the page's position in the adapter.
      tabStrip.getChildAt(i).setOnTouchListener((v, event) -> onTabTouched(page, v, event));
    }

    // Unlocks pages for the values loadFrom seeded, before the user touches anything.
    updateEnabledPages();

    if (appointment != null) {
      // A change of an existing appointment opens straight on the summary, without animation.
      selectPage(7, false);
    }
  }

  private void selectPage(int type, boolean animate) {
    if (pageAdapter == null) {
      return;
    }
    // Finds the position of the page with that type. A type with no built page, such as 3 when
    // changing an appointment, is ignored.
    int index = ListUtil.indexOf(pageAdapter.pages, pageInfo -> matchesPageType(type, pageInfo));
    if (index != -1) {
      viewPager.setCurrentItem(index, animate);
    }
  }

  private boolean isPageEnabled(int type) {
    if (pageAdapter == null) {
      return false;
    }
    // True when a page of this type was built, whether or not it is unlocked yet.
    return ListUtil.find(pageAdapter.pages, pageInfo -> matchesPageInfo(type, pageInfo)) != null;
  }

  private void selectPageFromSummary(int type) {
    selectPage(type, true);
  }

  private void onDateChanged(CalendarDay calendarDay) {
    refresh();
  }

  private void onServiceChanged(String service) {
    refresh();
  }

  private void onTimeChanged(String time) {
    refresh();
  }

  private void loadAvailability() {
    // The content stays hidden behind a spinner until availability arrives.
    layContent.setVisibility(View.GONE);
    contentLoading.setVisibility(View.VISIBLE);
    ApiClient.get(activity).availability(mikvahId).enqueue(new ApiCallback<Availability>(this) {
      @Override
      protected void onSuccess(Availability availability) {
        // The slide transition starts before the content turns visible, so the content animates
        // in.
        beginTransition(coordinatorLayout, new Slide());

        layContent.setVisibility(View.VISIBLE);
        contentLoading.hide();

        FragmentBookAppointment.this.availability = availability;
        // Seeding must come before setupPager, because the pages read the view model and
        // availability as they are built.
        getViewModel().loadFrom(availability, appointment);
        setupPager();
      }

      @Override
      protected void onError(ApiError apiError) {
        contentLoading.setVisibility(View.GONE);
        apiError.show(activity);
        // The flow cannot be built without availability, so the error is shown and the screen is
        // left.
        goBack();
      }
    });
  }

  private boolean onTabTouched(int page, View view, MotionEvent event) {
    // Returning true consumes the touch, so a locked tab ignores taps.
    return !pageAdapter.isEnabled(page);
  }

  private Service findServiceByName(String serviceName) {
    // Matches by name against availability.services. Null input or no match gives null.
    return serviceName == null ? null : ListUtil.find(availability.services, service -> matchesServiceChoice(serviceName, service));
  }

  private List<Service> filterServices(List<Service> services, String price) {
    List<Service> filtered = new ArrayList<>();
    for (Service service : services) {
      // Prices are compared as exact strings.
      if (DimenUtils.isEqual(service.price, price)) {
        filtered.add(service);
      }
    }
    return filtered;
  }

  /**
   * Maps a paymentMethod value to display text. add_new_card and pay_in_person get fixed labels,
   * and anything else is looked up as a card id. Null or an unknown id gives null, which callers
   * show as N/A. For example, pay_in_person with the note Cash only reads as the in-person label
   * followed by (Cash only).
   */
  private String getPaymentLabel(String paymentType) {
    if (paymentType == null) {
      return null;
    }
    if (DimenUtils.isEqual(paymentType, "add_new_card")) {
      return getString(DimenUtils.size(availability.cards) == 0 ? R.string.add_new_card : R.string.add_another_card);
    }
    if (DimenUtils.isEqual(paymentType, "pay_in_person")) {
      String note = TextUtils.isEmpty(availability.payInPersonNote) ? "" : " (" + availability.payInPersonNote + ")";
      return getString(R.string.pay_in_person) + note;
    }
    PaymentCard selectedCard = ListUtil.find(getViewModel().cards.getValue(), card -> matchesPaymentCard(paymentType, card));
    if (selectedCard == null) {
      return null;
    }
    return getString(R.string.card_description, selectedCard.brand, selectedCard.last4);
  }

  /**
   * Maps raw donation values to labels: 0 to No Thank You, other to Other, and a number to the
   * default locale's currency form, for example 18 to $18.00 in a US locale. A value that fails to
   * parse is logged and returned unchanged.
   */
  private String formatDonation(String donationChoice) {
    if (DimenUtils.isEqual(donationChoice, "0")) {
      donationChoice = "No Thank You";
    } else if (DimenUtils.isEqual(donationChoice, "other")) {
      donationChoice = "Other";
    } else {
      try {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
        donationChoice = formatter.format(Double.valueOf(donationChoice));
      } catch (Exception ex) {
        AppLog.error(ex);
      }
    }
    return donationChoice;
  }

  /**
   * Both steps depend on date, service and time, so every change to those runs both.
   */
  private void refresh() {
    loadTimeOptions();
    updateEnabledPages();
  }

  /**
   * Does nothing until a date and a known service are both chosen.
   */
  private void loadTimeOptions() {
    CalendarDay selectedDate = getViewModel().selectedDate.getValue();
    Service selectedService = findServiceByName(getViewModel().selectedService.getValue());

    if (selectedDate == null || selectedService == null) {
      return;
    }

    // Skip the request when the time options for this date and service are already loaded
    String date = DateFormats.isoDate.format(selectedDate.getDate());
    if (DimenUtils.isEqual(date, getViewModel().lastDate) && DimenUtils.isEqual(selectedService.id, getViewModel().lastServiceId)) {
      return;
    }

    // Clearing first makes PageTime show its spinner while the request runs. The cache keys go
    // with the options they named.
    getViewModel().timeOptions.setValue(null);
    getViewModel().lastDate = null;
    // The date is sent in ISO form, the same string that is kept in lastDate.
    ApiClient.get(activity).timeOptions(mikvahId, date, selectedService.id).enqueue(new ApiCallback<TimeOptions>(this) {
      @Override
      protected void onSuccess(TimeOptions timeOptions) {
        // A reply for a date or service that is no longer chosen is dropped; the request for the
        // current choice sets the options. The cache keys are set only on success, so a failed
        // request is retried on the next change.
        if (!selectedDate.equals(getViewModel().selectedDate.getValue())
            || findServiceByName(getViewModel().selectedService.getValue()) != selectedService) {
          return;
        }
        getViewModel().lastDate = date;
        getViewModel().lastServiceId = selectedService.id;
        getViewModel().timeOptions.setValue(timeOptions);
      }

      @Override
      protected void onError(ApiError apiError) {
        // On failure timeOptions stays null, so the time page keeps its spinner until a later
        // change sends a new request.
        apiError.show(activity);
      }
    });
  }

  /**
   * Created on first use and scoped to this fragment, so every page and the fragment share one
   * instance.
   */
  private BookingViewModel getViewModel() {
    if (viewModel == null) {
      viewModel = ViewModelProviders.of(this).get(BookingViewModel.class);
    }
    return viewModel;
  }

  /**
   * Starts a new booking for a mikvah. The mikvah itself is stored too, so the donation page can
   * use its settings.
   */
  public static FragmentBookAppointment newInstanceForMikvah(@NonNull Mikvah mikvah) {
    return (FragmentBookAppointment) new FragmentBookAppointment().args()
        .putString(ARG_MIKVAH_NAME, mikvah.name)
        .putInt(ARG_MIKVAH_ID, mikvah.id)
        .putString(ARG_MIKVAH, Bundles.write(mikvah))
        .build();
  }

  /**
   * Starts a change of an existing appointment. No mikvah is stored, so mikvah stays null and no
   * donation page is built.
   */
  public static FragmentBookAppointment newInstanceForAppointment(@NonNull Appointment appointment) {
    return (FragmentBookAppointment) new FragmentBookAppointment().args()
        .putString(ARG_MIKVAH_NAME, appointment.mikvahName)
        .putInt(ARG_MIKVAH_ID, appointment.mikvahId)
        .putString(ARG_APPOINTMENT, Bundles.write(appointment))
        .build();
  }

  @Override
  protected void readArguments(@NonNull Bundle args) {
    super.readArguments(args);
    mikvahName = args.getString(ARG_MIKVAH_NAME);
    mikvahId = args.getInt(ARG_MIKVAH_ID);
    // appointment is read in both cases; only the appointment factory puts one in the arguments.
    appointment = Bundles.read(Appointment.class, args.getString(ARG_APPOINTMENT));
    if (args.containsKey(ARG_MIKVAH)) {
      mikvah = Bundles.read(Mikvah.class, args.getString(ARG_MIKVAH));
    }
  }

  @Nullable
  @Override
  public String getTitle(Context context) {
    if (appointment != null) {
      return context.getString(R.string.change_appointment_title);
    }
    return context.getString(R.string.book_appointment);
  }

  @NonNull
  @Override
  public String getScreenName() {
    return "FragmentBookAppointment";
  }

  @Override
  protected void onInitLayout(Bundle bundle, ManagedFragment.ViewState viewState) {
    super.onInitLayout(bundle, viewState);
    activity.setSupportActionBar(toolbar);

    // Loading availability is what later builds the pager, so it starts once the layout is ready.
    loadAvailability();
  }

  /**
   * Checks the date, service, time and payment in that order, and shows the first missing one in a
   * snackbar. Choosing a new card first collects it, and control returns through onPayment.
   */
  private void submit() {
    CalendarDay date = getViewModel().selectedDate.getValue();
    TimeOptions.TimeSlot timeSlot = findTimeSlot(getViewModel().selectedTime.getValue());

    String paymentType = getViewModel().paymentMethod.getValue();
    String paymentMethodId = null;
    boolean isNewCard = false;
    boolean isPayInPerson = false;
    // paymentType holds one of two fixed markers or a saved card id. Only a card id ends up in
    // paymentMethodId.
    if (paymentType != null) {
      if (DimenUtils.isEqual(paymentType, "add_new_card")) {
        isNewCard = true;
      } else if (DimenUtils.isEqual(paymentType, "pay_in_person")) {
        isPayInPerson = true;
      } else {
        paymentMethodId = paymentType;
      }
    }

    final String selectedServiceName = getViewModel().selectedService.getValue();
    Service selectedService = null;
    if (selectedServiceName != null) {
      selectedService = ListUtil.find(availability.services, service -> matchesServiceName(selectedServiceName, service));
    }

    if (date == null) {
      Snackbar.make(layContent, R.string.select_date_error, Snackbar.LENGTH_SHORT).show();
      return;
    }

    if (selectedService == null) {
      Snackbar.make(layContent, R.string.select_service_error, Snackbar.LENGTH_SHORT).show();
      return;
    }

    if (timeSlot == null) {
      Snackbar.make(layContent, R.string.select_time_error, Snackbar.LENGTH_SHORT).show();
      return;
    }

    // A payment choice is required only for a paid service on a new booking. A change uses the
    // appointment's own card.
    if (selectedService.isPaid() && paymentMethodId == null && !isNewCard && !isPayInPerson && appointment == null) {
      Snackbar.make(layContent, R.string.select_payment_error, Snackbar.LENGTH_SHORT).show();
      return;
    }

    // For a free service an add-card choice is ignored, and the booking is sent with no card.
    if (selectedService.isPaid() && isNewCard) {
      DialogPaymentAdd paymentAdd = new DialogPaymentAdd().setOnPaymentListener(this);
      paymentAdd.show(activity);
    } else {
      bookAppointment(selectedService, timeSlot, paymentMethodId, isPayInPerson);
    }
  }

  private void animateChange(ViewGroup parent) {
    if (parent != null) {
      // Animates the next layout changes in parent over 200 ms; a null parent is ignored.
      TransitionManager.beginDelayedTransition(parent, new AutoTransition().setDuration(200));
    }
  }

  /**
   * Called by the card dialog with the new card. The card is added to cards and chosen as
   * paymentMethod, then submit runs again and now takes the saved-card path.
   */
  @Override
  public void onPayment(PaymentCard card) {
    // Reads the viewModel field directly. It is already set, because setup went through
    // getViewModel before any dialog could open.
    ArrayList<PaymentCard> cards = viewModel.cards.getValue();
    if (cards == null) {
      cards = new ArrayList<>();
    }
    cards.add(card);
    viewModel.paymentMethod.setValue(card.id);
    // setValue notifies observers even for the same list object, so the payment page rebuilds its
    // rows with the new card.
    viewModel.cards.setValue(cards);
    submit();
  }

  /**
   * Shows a loading state, then sends an update for an existing appointment or a create request
   * for a new one. Both share one callback: it hides the loading state, then either registers a
   * geofence and resets the home screen or shows the error.
   */
  private void bookAppointment(Service selectedService, TimeOptions.TimeSlot timeSlot, String paymentMethodId, boolean isPayInPerson) {
    ApiCallback<Appointment> cb = new ApiCallback<Appointment>(this) {
      @Override
      protected void onSuccess(Appointment appointment) {
        AppLog.debug("onSuccess");
        activity.hideLoading();
        ((ActivityMain) activity).addGeofenceForAppointment(appointment);
        ((ActivityMain) activity).resetHomeFragment();
      }

      @Override
      protected void onError(ApiError apiError) {
        AppLog.debug("onError");
        activity.hideLoading();
        apiError.show(activity);
      }
    };
    activity.showLoading();

    // A change sends the new slot and service with the appointment's own card id. Products,
    // donation, instructions and payment choice are not sent.
    if (appointment != null) {
      // Update appointment
      ApiClient.get(activity).updateAppointment(appointment.id, timeSlot.id, mikvahId, selectedService.id, appointment.paymentCardId).enqueue(cb);
    } else {
      // Create appointment
      JsonObject products = new JsonObject();
      // Products are sent as a JSON object from product id to quantity, skipping zero quantities
      // and missing ids; for example {"12": 2}.
      LiveData<ArrayList<Product>> productListData = getViewModel().products;
      if (productListData != null && productListData.getValue() != null) {
        List<Product> productList = productListData.getValue();
        for (Product product : productList) {
          if (product.getQuantity() > 0 && product.id != null) {
            products.addProperty(Integer.toString(product.id), product.getQuantity());
          }
        }
      }

      String donation = getViewModel().donationChoice.getValue();
      // For the other choice, the typed amount is sent instead of the marker.
      if (DimenUtils.isEqual(donation, "other")) {
        donation = getViewModel().donationOther.getValue();
      }
      String comment = getViewModel().instructions.getValue();
      String payInPerson = null;
      String paymentCardId = paymentMethodId;
      // Paying in person sends the flag 1 and no card.
      if (isPayInPerson) {
        payInPerson = "1";
        paymentCardId = null;
      }
      ApiClient.get(activity).createAppointment(timeSlot.id, mikvahId, selectedService.id, donation, comment, payInPerson, paymentCardId, products).enqueue(cb);
    }
  }

  /**
   * Looks the id up in the options loaded now, so it returns null while options are not loaded or
   * are reloading.
   */
  private TimeOptions.TimeSlot findTimeSlot(String timeSlot) {
    if (timeSlot == null) {
      return null;
    }
    TimeOptions timeOptions = getViewModel().timeOptions.getValue();
    return timeOptions == null ? null : ListUtil.find(timeOptions.slots, slot -> matchesTimeSlot(timeSlot, slot));
  }

  private static boolean matchesPaymentCard(String id, PaymentCard card) {
    return DimenUtils.isEqual(card.id, id);
  }

  private static boolean matchesTimeSlot(String timeSlot, TimeOptions.TimeSlot slot) {
    return DimenUtils.isEqual(slot.id, timeSlot);
  }

  private static boolean matchesPageType(int type, PageInfo pageInfo) {
    return type == pageInfo.type;
  }

  private static boolean matchesPageInfo(int type, PageInfo pageInfo) {
    return type == pageInfo.type;
  }

  private static boolean matchesServiceName(String serviceName, Service service) {
    return DimenUtils.isEqual(service.name, serviceName);
  }

  private static boolean matchesServiceChoice(String serviceName, Service service) {
    return DimenUtils.isEqual(service.name, serviceName);
  }

  private void updateButtons() {
    // Next is enabled only when a following page exists and is unlocked.
    btnNext.setEnabled(viewPager.getCurrentItem() < pageAdapter.getCount() - 1 && pageAdapter.isEnabled(viewPager.getCurrentItem() + 1));

    ViewGroup parent;
    // The last page, always the summary, swaps prev and next for the book button, and leaving it
    // swaps them back. The isShown checks keep the swap and its animation from running on every
    // page change.
    if (viewPager.getCurrentItem() == pageAdapter.getCount() - 1 && !btnBookAppointment.isShown()) {
      parent = (ViewGroup) btnBookAppointment.getParent();
      animateChange(parent);
      btnBookAppointment.setVisibility(View.VISIBLE);
      btnPrev.setVisibility(View.GONE);
      btnNext.setVisibility(View.GONE);
    } else if (viewPager.getCurrentItem() != pageAdapter.getCount() - 1 && btnBookAppointment.isShown()) {
      parent = (ViewGroup) btnBookAppointment.getParent();
      animateChange(parent);
      btnBookAppointment.setVisibility(View.GONE);
      btnPrev.setVisibility(View.VISIBLE);
      btnNext.setVisibility(View.VISIBLE);
    }
  }

  // Pages unlock step by step as date, service and time are chosen
  private void updateEnabledPages() {
    // Keys are page types. For example, with a date and a service chosen but no time, types 0 to 3
    // are unlocked.
    HashMap<Integer, Boolean> enabledPages = new HashMap<>();

    enabledPages.put(0, true);

    {
      CalendarDay selectedDate = getViewModel().selectedDate.getValue();
      if (selectedDate != null) {
        enabledPages.put(1, true);
      }
    }

    {
      String selectedService = getViewModel().selectedService.getValue();
      // An empty service name counts as not chosen, while the time below is checked only for null.
      if (!TextUtils.isEmpty(selectedService)) {
        enabledPages.put(2, true);
        enabledPages.put(3, true);
      }
    }

    {
      String selectedTime = getViewModel().selectedTime.getValue();
      if (selectedTime != null) {
        enabledPages.put(4, true);
        enabledPages.put(5, true);
        enabledPages.put(6, true);
        enabledPages.put(7, true);
      }
    }

    // The map is replaced whole, then the buttons are updated to match the new unlocks.
    this.enabledPages = enabledPages;
    updateButtons();
  }

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_book_appointment, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
  }

  @OnClick
  void onBookAppointmentClicked() {
    submit();
  }

  /**
   * Adds the service price, the products and the donation as doubles. For example, service 20, one
   * product at 5 and a donation of 18 give 43.00. An unparsable price or donation is logged and
   * counts as zero. The result is posted, so updateBookButton receives it later on the main
   * thread.
   */
  public void updateTotal() {
    ArrayList<Product> products = getViewModel().products.getValue();
    Service selectedService = findServiceByName(getViewModel().selectedService.getValue());
    String donation = getViewModel().donationChoice.getValue();

    double total = 0;
    if (selectedService != null) {
      try {
        total += Double.parseDouble(selectedService.price);
      } catch (Exception ex) {
        AppLog.error("FragmentBookAppointment", ex);
      }
    }
    if (products != null) {
      for (Product product : products) {
        total += (product.getQuantity() * product.price());
      }
    }
    if (DimenUtils.isEqual(donation, "other")) {
      donation = getViewModel().donationOther.getValue();
    }
    if (donation != null) {
      try {
        total += Double.parseDouble(donation);
      } catch (Exception ex) {
        AppLog.error("FragmentBookAppointment", ex);
      }
    }

    getViewModel().total.postValue(new DecimalFormat("0.00").format(total));
  }

  @OnClick
  void onNextClicked() {
    // Moves forward one page only when that page is unlocked.
    if (viewPager.getCurrentItem() < pageAdapter.getCount() - 1 && pageAdapter.isEnabled(viewPager.getCurrentItem() + 1)) {
      viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }
  }

  @OnClick
  void onPrevClicked() {
    // On the first page, or when the previous page is locked, Prev leaves the screen.
    if (viewPager.getCurrentItem() > 0 && pageAdapter.isEnabled(viewPager.getCurrentItem() - 1)) {
      viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    } else {
      goBack();
    }
  }

  /**
   * Holds every choice of the flow as LiveData, shared by the pages and the fragment.
   * selectedService holds a service name, selectedTime a slot id, and paymentMethod a marker or a
   * card id.
   */
  public static class BookingViewModel extends ViewModel {
    MutableLiveData<CalendarDay> selectedDate = new MutableLiveData<>();
    MutableLiveData<String> selectedService = new MutableLiveData<>();
    MutableLiveData<String> selectedTime = new MutableLiveData<>();
    MutableLiveData<String> donationChoice = new MutableLiveData<>();
    MutableLiveData<String> donationOther = new MutableLiveData<>();
    MutableLiveData<String> instructions = new MutableLiveData<>();
    MutableLiveData<String> paymentMethod = new MutableLiveData<>();
    MutableLiveData<ArrayList<Product>> products = new MutableLiveData<>();
    MutableLiveData<String> total = new MutableLiveData<>();

    MutableLiveData<TimeOptions> timeOptions = new MutableLiveData<>();
    MutableLiveData<ArrayList<PaymentCard>> cards = new MutableLiveData<>();

    /**
     * Date and service id of the loaded timeOptions; loadTimeOptions uses them to skip repeat
     * requests.
     */
    String lastDate;
    Integer lastServiceId;

    void loadFrom(Availability availability, Appointment appointment) {
      // Copies the cards so that cards added later leave availability.cards unchanged.
      cards.setValue(new ArrayList<PaymentCard>(availability.cards));

      // For a change, the date and service are preset from the appointment. The time is not, so
      // the user picks a slot again.
      if (appointment != null) {
        Date date = appointment.getDate();
        if (date != null) {
          selectedDate.setValue(CalendarDay.from(date));
        }
        String serviceName = appointment.serviceName;
        if (serviceName != null) {
          selectedService.setValue(serviceName);
        }
      }

      ArrayList<Product> products = availability.products;

      // products stays unset when the availability has none.
      if (products != null && DimenUtils.size(products) > 0) {
        this.products.setValue(products);
      }
    }
  }

  /**
   * Builds the page list once from availability, appointment and mikvah. The pager shows pages by
   * position, while unlocks and jumps use the type stored in each PageInfo.
   */
  class PageAdapter extends PagerAdapter {
    final ArrayList<PageInfo> pages = new ArrayList<>();

    PageAdapter() {
      List<String> options = null;
      // Donations need the mikvah's settings, a donation mode other than 0, and at least one
      // option.
      if (mikvah != null && mikvah.donationSettings != null && !DimenUtils.isEqual("0", availability.donationMode)) {
        options = mikvah.donationSettings.donationOptions;
      }
      boolean donations = options != null && DimenUtils.size(options) > 0;

      boolean selling = availability.products != null && availability.products.size() > 0;

      pages.add(new PageInfo(0, "Date"));
      pages.add(new PageInfo(1, "Service"));
      pages.add(new PageInfo(2, "Time"));
      // Products, Other and Payment Method are built only for new bookings. For example, changing
      // an appointment without donations gives Date, Service, Time and Summary.
      if (selling && appointment == null) {
        pages.add(new PageInfo(3, "Products"));
      }
      if (donations) {
        pages.add(new PageInfo(4, "Donation"));
      }
      if (appointment == null) {
        pages.add(new PageInfo(5, "Other"));
        pages.add(new PageInfo(6, "Payment Method"));
      }
      pages.add(new PageInfo(7, "Summary"));
    }

    @Override
    public View createPage(int position, ViewGroup container) {
      PageInfo pageInfo = pages.get(position);
      PageBase page;
      View view;
      // Switches on type, not position, because positions shift when optional pages are left out.
      // An unknown type falls back to a date page.
      switch (pageInfo.type) {
        case 0:
          view = LayoutInflater.from(container.getContext()).inflate(R.layout.page_form, container, false);
          page = new PageDate(view, pageInfo);
          break;
        case 1:
          view = LayoutInflater.from(container.getContext()).inflate(R.layout.page_list, container, false);
          page = new PageService(view, pageInfo);
          break;
        case 2:
          view = LayoutInflater.from(container.getContext()).inflate(R.layout.page_list, container, false);
          page = new PageTime(view, pageInfo);
          break;
        case 7:
          view = LayoutInflater.from(container.getContext()).inflate(R.layout.page_form, container, false);
          page = new PageSummary(view, pageInfo);
          break;
        case 5:
          view = LayoutInflater.from(container.getContext()).inflate(R.layout.page_form, container, false);
          page = new PageOther(view, pageInfo);
          break;
        case 6:
          view = LayoutInflater.from(container.getContext()).inflate(R.layout.page_payment, container, false);
          page = new PagePayment(view, pageInfo);
          break;
        case 4:
          view = LayoutInflater.from(container.getContext()).inflate(R.layout.page_list, container, false);
          page = new PageDonation(view, pageInfo);
          break;
        case 3:
          view = LayoutInflater.from(container.getContext()).inflate(R.layout.page_list, container, false);
          page = new PageProducts(view, pageInfo);
          break;
        default:
          view = LayoutInflater.from(container.getContext()).inflate(R.layout.page_form, container, false);
          page = new PageDate(view, pageInfo);
          break;
      }
      // Keeps the page object reachable from its view.
      view.setTag(page);
      return view;
    }

    @Override
    public int getCount() {
      return DimenUtils.size(pages);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
      // Titles are shown in upper case, for example PAYMENT METHOD.
      return pages.get(position).label.toUpperCase();
    }

    /**
     * Maps a position to its page's type and looks that type up in enabledPages. A type missing
     * from the map counts as locked.
     */
    boolean isEnabled(int page) {
      if (pages == null || enabledPages == null) {
        return false;
      }
      PageInfo pageInfo = pages.get(page);
      if (pageInfo == null) {
        return false;
      }
      Boolean enabled = enabledPages.get(pageInfo.type);
      return enabled != null && enabled;
    }
  }
}
