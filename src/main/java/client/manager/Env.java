/*
 * Holds the manager client's process-wide state as static members: window icons, the UTF-8 locale
 * bundle, date and time formatters built from bundle patterns, factories for picker settings, the
 * network pool, the logged-in user and cached reference lists. Static initializers run in textual
 * order, so the bundle exists before the formatters read their patterns, and dateFormatter exists
 * before the date picker template uses it. The mutable fields are plain public statics that other
 * code assigns and reads directly. The two filter methods narrow the cached city and venue lists
 * to those referenced by a collection of actions.
 */
package client.manager;

import client.component.ConsoleFrame;
import client.net2.service.TypedNetPool;
import client.utils.TodayHighlightPolicy;
import client.utils.UTF8Control;
import client.utils.Utils;

import com.github.lgooddatepicker.components.DatePickerSettings;
import com.github.lgooddatepicker.components.TimePickerSettings;

import java.awt.Image;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.jetbrains.annotations.NotNull;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.common.CityObj;
import server.protocol2.common.CurrencyObj;
import server.protocol2.common.FrontendType;
import server.protocol2.common.LoginUser;
import server.protocol2.common.SubsActionObj;
import server.protocol2.manager.ASystemFields;
import server.protocol2.manager.AgentOrg;
import server.protocol2.manager.AuthorityObj;
import server.protocol2.manager.GSystemFields;
import server.protocol2.manager.MAcquiring;
import server.protocol2.manager.MVenue;
import server.protocol2.manager.PaymentAgentValue;
import server.protocol2.manager.TaxSystemValue;
import server.protocol2.manager.VatValue;

public class Env {

  private Env () {
  }

  public static final String ver = "1.5";
  public static final List<Image> frameIcons;
  static {
    // Six sizes from 16 to 256 pixels are collected so a window can use whichever size suits it
    // best, and the list is then made read-only.
    List<Image> icons = new ArrayList<>(6);
    icons.add(new ImageIcon(Env.class.getResource("/resources/icon16.png")).getImage());
    icons.add(new ImageIcon(Env.class.getResource("/resources/icon32.png")).getImage());
    icons.add(new ImageIcon(Env.class.getResource("/resources/icon48.png")).getImage());
    icons.add(new ImageIcon(Env.class.getResource("/resources/icon64.png")).getImage());
    icons.add(new ImageIcon(Env.class.getResource("/resources/icon128.png")).getImage());
    icons.add(new ImageIcon(Env.class.getResource("/resources/icon256.png")).getImage());
    frameIcons = Collections.unmodifiableList(icons);
  }

  public static final ResourceBundle.Control control = new UTF8Control();
  /**
   * The bundle is loaded once for the default locale through UTF8Control, and every key read below
   * must exist or getString throws MissingResourceException.
   */
  public static final ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", control);

  public static final DateTimeFormatter dateFormatter;
  public static final DateTimeFormatter timeFormatter;
  public static final DateTimeFormatter dateTimeFormatter;
  public static final DateTimeFormatter eventDateTimeFormatter;

  static {
    String datePattern = bundle.getString("Common.format.date");
    // Lenient, case-insensitive parsing accepts loosely typed dates, and defaulting ERA to 1
    // supplies the common era when the text has none, so year-of-era fields can resolve to a date.
    DateTimeFormatterBuilder requestDateBuilder = new DateTimeFormatterBuilder()
        .parseLenient()
        .parseCaseInsensitive()
        .parseDefaulting(ChronoField.ERA, 1);
    // An empty pattern in the bundle means the locale's MEDIUM date style is used instead of a
    // fixed pattern.
    if (datePattern.isEmpty()) {
      requestDateBuilder.appendLocalized(FormatStyle.MEDIUM, null);
    } else {
      requestDateBuilder.appendPattern(datePattern);
    }
    // toFormatter uses the default locale, which also decides how the localized styles look.
    dateFormatter = requestDateBuilder.toFormatter();

    String timePattern = bundle.getString("Common.format.time");
    DateTimeFormatterBuilder requestTimeBuilder = new DateTimeFormatterBuilder()
        .parseLenient()
        .parseCaseInsensitive();
    // An empty time pattern falls back to the locale's SHORT time style.
    if (timePattern.isEmpty()) {
      requestTimeBuilder.appendLocalized(null, FormatStyle.SHORT);
    } else {
      requestTimeBuilder.appendPattern(timePattern);
    }
    timeFormatter = requestTimeBuilder.toFormatter();

    String dateTimePattern = bundle.getString("Common.format.dateTime");
    // These two are built without the lenient and case-insensitive options, so parsing with them
    // is strict, and an empty pattern again selects MEDIUM date with SHORT time.
    dateTimeFormatter = dateTimePattern.isEmpty() ?
        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT) :
        DateTimeFormatter.ofPattern(dateTimePattern);

    String eventDateTimePattern = bundle.getString("Common.format.eventDateTime");
    eventDateTimeFormatter = eventDateTimePattern.isEmpty() ?
        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT) :
        DateTimeFormatter.ofPattern(eventDateTimePattern);
  }

  /**
   * Template that is only read through getDatePickerSettings, which copies it so each caller can
   * change its own copy without affecting other pickers.
   */
  private static final DatePickerSettings datePickerSettings = new DatePickerSettings();
  static {
    datePickerSettings.setFormatForDatesCommonEra(dateFormatter);
    datePickerSettings.setGapBeforeButtonPixels(0);
    datePickerSettings.setVisibleClearButton(false);
  }

  /**
   * Каждый раз возвращает новый гибкий (mutable) настройщик DatePicker.
   */
  @NotNull
  public static DatePickerSettings getDatePickerSettings() {
    // todayHighlightPolicy is declared further down, but this method can only run after class
    // initialization has finished, so the field is already set here.
    DatePickerSettings datePickerSettings = Env.datePickerSettings.copySettings();
    datePickerSettings.setHighlightPolicy(todayHighlightPolicy);
    return datePickerSettings;
  }

  private static final TodayHighlightPolicy todayHighlightPolicy = new TodayHighlightPolicy();

  /**
   * Каждый раз возвращает новый гибкий (mutable) настройщик TimePicker.
   */
  @NotNull
  public static TimePickerSettings getTimePickerSettings() {
    // A fresh object is built on each call instead of copied, and Utils.correctTimeWidth is
    // applied only after both formatters have been set.
    TimePickerSettings timePickerSettings = new TimePickerSettings();
    timePickerSettings.setFormatForDisplayTime(timeFormatter);
    timePickerSettings.setFormatForMenuTimes(timeFormatter);
    timePickerSettings.maximumVisibleMenuRows = 12;
    timePickerSettings.zDateTimePicker_GapBeforeTimePickerPixels = 0;
    Utils.correctTimeWidth(timePickerSettings);
    return timePickerSettings;
  }

  public static final int MAX_REUSABILITY = 10000;
  public static boolean bil24 = false;
  public static boolean testZone;
  /**
   * These stay null until code elsewhere assigns them, and net is the shared pool that requests
   * are sent through.
   */
  public static Preferences pref;
  public static String widgetDomain;
  public static TypedNetPool<Request, Response> net;
  public static ConsoleFrame consoleFrame;
  public static JFrame mainFrame;

  public static LoginUser user;
  public static AuthorityObj authority;

  /**
   * Each list starts as an empty immutable list, so readers see no entries rather than null before
   * loading, and loading code must replace the reference because add on these defaults throws
   * UnsupportedOperationException.
   */
  public static List<ASystemFields> aSystemFieldsList = Collections.emptyList();
  public static List<GSystemFields> gSystemFieldsList = Collections.emptyList();
  public static List<FrontendType> frontendTypeList = Collections.emptyList();
  public static List<CurrencyObj> currencyList = Collections.emptyList();
  public static List<TaxSystemValue> taxSystemValueList = Collections.emptyList();
  public static List<VatValue> vatValueList = Collections.emptyList();
  public static List<PaymentAgentValue> paymentAgentValueList = Collections.emptyList();
  public static List<AgentOrg> acqAgentList = Collections.emptyList();
  public static List<AgentOrg> salesAgentList = Collections.emptyList();
  public static List<CityObj> cityList = Collections.emptyList();
  public static List<MVenue> venueList = Collections.emptyList();
  public static List<MAcquiring> acquiringList = Collections.emptyList();

  @NotNull
  public static List<CityObj> getCityList(@NotNull Collection<SubsActionObj> subsActionCollection) {
    // Builds the union of city ids across all actions, and the HashSet collapses ids shared by
    // several actions.
    Set<Long> cityIdSet = new HashSet<>();
    for (SubsActionObj action : subsActionCollection) {
      cityIdSet.addAll(action.getCityIdSet());
    }

    // The result keeps the order of Env.cityList: ids {1,2} and {2,3} against cities [3,5,1] give
    // [3,1]. Ids with no matching city are dropped, and an empty collection yields an empty list.
    List<CityObj> cityList = new ArrayList<>();
    for (CityObj city : Env.cityList) {
      if (cityIdSet.contains(city.getId())) {
        cityList.add(city);
      }
    }

    return cityList;
  }

  @NotNull
  public static List<MVenue> getVenueList(@NotNull Collection<SubsActionObj> subsActionCollection) {
    // Same approach as getCityList but for venue ids against Env.venueList, and a new mutable list
    // is returned on each call.
    Set<Long> venueIdSet = new HashSet<>();
    for (SubsActionObj action : subsActionCollection) {
      venueIdSet.addAll(action.getVenueIdSet());
    }

    List<MVenue> venueList = new ArrayList<>();
    for (MVenue venue : Env.venueList) {
      if (venueIdSet.contains(venue.getId())) {
        venueList.add(venue);
      }
    }

    return venueList;
  }

}
