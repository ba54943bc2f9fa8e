/*
 * Holds one zone's seeded data (cities, venues, actions, agents and organizers, users and their
 * owners, frontends, acquirings, gateways, promo packs and news) in lists and maps, and handle
 * dispatches each command name to a case that reads, replaces or adds entries there. New objects
 * get ids from one counter that starts at 1000, and missing ids, the wrong kind of authority,
 * taken logins or e-mails and duplicate promo codes end in Refused. A user's type follows the
 * owner id: 0 is the operator, an AgentObj owner makes an agent, and any other owner an organizer.
 * GET_INIT_DATA builds its lists for that type.
 */
package stub;

import server.protocol2.Response;
import server.protocol2.UserType;
import server.protocol2.common.CityObj;
import server.protocol2.common.CurrencyObj;
import server.protocol2.common.FrontendType;
import server.protocol2.common.LoginUser;
import server.protocol2.common.SubsActionObj;
import server.protocol2.manager.*;
import server.protocol2.manager.AuthorityObj.Entity;
import server.protocol2.manager.NewsObj.Destination;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Predicate;

/**
 * One zone's in-memory data of the stand-in server, seeded at start, and the data commands on it.
 * The server calls it under {@code synchronized (store)}; tests that read it should do the same.
 */
@SuppressWarnings("unchecked")
public class Store {

    /** Thrown for a refusal that the user should read (sent as Response.error without a stack trace). */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    record Session(long userId, Instant expiry) {
    }

    private static final SecureRandom random = new SecureRandom();

    public final String zone;
    public final String operatorName;
    public final List<CityObj> cities = new ArrayList<>();
    public final List<MVenue> venues = new ArrayList<>();
    public final List<SubsActionObj> actions = new ArrayList<>();
    public final Map<Long, AuthorityObj> authorities = new LinkedHashMap<>();
    public final Map<Long, AuthUserObj> users = new LinkedHashMap<>();
    /** User id -> authority id (0: the operator). */
    public final Map<Long, Long> userOwner = new HashMap<>();
    /** User id -> SHA-256 of the password; users without one can't log in until RESET_PASS. */
    public final Map<Long, byte[]> keys = new HashMap<>();
    public final Map<Long, FrontendObj> frontends = new LinkedHashMap<>();
    public final Map<Long, MAcquiring> acquirings = new LinkedHashMap<>();
    public final Map<Long, MGateway> gateways = new LinkedHashMap<>();
    public final Map<Long, PromoPackObj> promoPacks = new LinkedHashMap<>();
    public final Map<Long, NewsObj> news = new LinkedHashMap<>();
    public final List<ASystemFields> aSystems = list(
            new ASystemFields(1, "CardPay", list("Merchant ID", "Terminal ID"), list("Secret key")),
            new ASystemFields(2, "FastPay", list("Shop ID"), list("API key", "Password")));
    public final List<GSystemFields> gSystems = list(
            new GSystemFields(1, "SMS gateway", list("Login", "Sender name")),
            new GSystemFields(2, "Mail gateway", list("SMTP host", "Port", "From address")));
    public final List<FrontendType> frontendTypes = list(
            new FrontendType(1, "Mobile app"), new FrontendType(4, "Web site"), new FrontendType(9, "Box office"));
    public final List<CurrencyObj> currencies = list(
            new CurrencyObj(643, "RUB"), new CurrencyObj(840, "USD"), new CurrencyObj(978, "EUR"));
    public final List<TaxSystemValue> taxSystems = list(new TaxSystemValue(1, "General"),
            new TaxSystemValue(2, "Simplified (income)"), new TaxSystemValue(3, "Simplified (income minus expenses)"));
    public final List<VatValue> vats = list(new VatValue(1, "No VAT"), new VatValue(2, "VAT 10%"), new VatValue(3, "VAT 20%"));
    public final List<PaymentAgentValue> paymentAgents = list(new PaymentAgentValue(1, "Not an agent"),
            new PaymentAgentValue(2, "Payment agent"), new PaymentAgentValue(3, "Commission agent"));
    final Map<String, Session> sessions = new HashMap<>();
    private long nextId = 1000;

    Store(String zone) {
        this.zone = zone;
        String sfx = zone.equals("test") ? " (test)" : "";
        operatorName = "Platform operator" + sfx;
        String[] cityNames = {"Moscow", "Saint Petersburg", "Kazan"};
        for (int i = 0; i < cityNames.length; i++) cities.add(new CityObj(i + 1, cityNames[i] + sfx));
        venues.addAll(list(new MVenue(11, 1, "Grand Concert Hall"), new MVenue(12, 1, "Drama Theatre"),
                new MVenue(13, 2, "Philharmonia"), new MVenue(14, 3, "Arena")));
        String org1 = "Concert Hall Events" + sfx, org2 = "City Drama Theatre" + sfx;
        action(101, "Symphony Night", 10, 301, org1, true, 11);
        action(102, "Jazz Evening", 20, 301, org1, true, 13);
        action(103, "Rock Festival", -30, 301, org1, false, 14);
        action(104, "Concert season", null, 301, org1, true, 11, 13);
        action(105, "Hamlet", 5, 302, org2, true, 12);
        action(106, "The Seagull", 15, 302, org2, true, 12);
        action(107, "Old repertoire", null, 302, org2, false, 12, 14);
        action(108, "Ballet Gala", 40, 302, org2, true, 13, 14);

        FiscalDataObj fiscal = new FiscalDataObj(taxSystems.get(1), vats.get(0), vats.get(2), paymentAgents.get(1), true);
        put(authorities, 201, new AgentObj(201, Entity.LEGAL, "Ticket Agent LLC" + sfx, new BigDecimal("5.00"), 601L,
                fiscal, actions));
        put(authorities, 202, new AgentObj(202, Entity.INDIVIDUAL, "John Kassir" + sfx, new BigDecimal("3.50"), null,
                null, actions.subList(0, 4)));
        put(authorities, 203, new AgentObj(203, Entity.LEGAL, "Box Office Partner Ltd" + sfx, new BigDecimal("4"), null,
                null, actions.subList(4, 8)));
        put(acquirings, 601, new MAcquiring(601, 1, 643, "Card payments", "Cards through CardPay", 201,
                list("M-1001", "T-01"), list("secret-1001"), "https://pay.example.com/cardpay", null, false));
        put(acquirings, 602, new MAcquiring(602, 2, 643, "Fast payments", "QR payments through FastPay", 201,
                list("SHOP-77"), list("key-77", "pass-77"), "https://pay.example.com/fastpay", "Certificate expired", false));
        put(authorities, 301, new OrganizerObj(301, Entity.LEGAL, org1, agentOrg(201), list(agentOrg(201), agentOrg(202))));
        put(authorities, 302, new OrganizerObj(302, Entity.INDIVIDUAL, org2, null, list(agentOrg(201), agentOrg(203))));

        user(401, 201, "agent", "Anna Smirnova");
        user(402, 201, "agent.cashier", "Boris Petrov");
        user(403, 202, "kassir", "John Kassir");
        user(404, 202, "kassir.help", "Mary Kassir");
        user(405, 203, "boxoffice", "Paul Box");
        user(406, 203, "boxoffice.night", "Nina Box");
        user(407, 301, "organizer", "Olga Concertova");
        user(408, 301, "organizer.promo", "Igor Promo");
        user(409, 302, "theatre", "Tina Stage");
        user(410, 302, "theatre.admin", "Adam Stage");
        user(499, 0, "operator", "Oleg Operator");
        for (long id : new long[]{401, 407, 499}) keys.put(id, sha256(users.get(id).getLogin()));

        Map<Long, String> allowed = Map.of(301L, "https://agent.example.com/agreements/301",
                302L, "https://agent.example.com/agreements/302");
        put(frontends, 501, new FrontendObj(501, 201, frontendTypes.get(1), "tickets.example.com", token(), false, false,
                List.of(), null, null, allowed));
        put(frontends, 502, new FrontendObj(502, 201, frontendTypes.get(2), "Box office at Grand Concert Hall", token(),
                false, false, List.of(), null, null, allowed));
        put(frontends, 503, new FrontendObj(503, 201, frontendTypes.get(0), "Ticket Agent app", token(), false, true,
                list(actions.get(0), actions.get(4)), 551L, new FiscalDataObj(taxSystems.get(0), vats.get(2), vats.get(2),
                paymentAgents.get(0), false), Map.of(301L, "https://agent.example.com/agreements/301")));
        put(frontends, 504, new FrontendObj(504, 202, frontendTypes.get(1), "kassir.example.com", token(), true, false,
                List.of(), null, null, Map.of()));

        put(gateways, 701, new MGateway(701, 1, 301, "SMS notices", list("concert", "CONCERT"), null, false));
        put(gateways, 702, new MGateway(702, 2, 301, "Mail notices", list("smtp.example.com", "587", "tickets@example.com"),
                "Connection refused", true));
        LocalDateTime today = LocalDate.now().atStartOfDay();
        put(promoPacks, 801, new PromoPackObj(801, 301, "Spring sale", new BigDecimal("10"), today.minusDays(1),
                today.plusDays(30), list(new PromoCodeObj(811, "SPRING10", 100, 3), new PromoCodeObj(812, "ABC123", 1, 0),
                new PromoCodeObj(813, "XYZ789", 1, 1))));
        put(promoPacks, 802, new PromoPackObj(802, 301, "Students", new BigDecimal("15"), null, null,
                list(new PromoCodeObj(821, "STUDENT", 1000, 12))));
        put(news, 901, new NewsObj(901, today.minusDays(2).withHour(10), "Welcome to the new manager", Destination.ALL,
                List.of()));
        put(news, 902, new NewsObj(902, today.minusDays(1).withHour(12), "New charge rates from next month",
                Destination.AGENT, list(201L, 202L)));
    }

    private void action(long id, String name, Integer days, long orgId, String orgName, boolean actual, long... venueIds) {
        Set<Long> venueSet = new HashSet<>(), citySet = new HashSet<>();
        for (long v : venueIds) {
            venueSet.add(v);
            for (MVenue venue : venues) if (venue.getId() == v) citySet.add(venue.getCityId());
        }
        LocalDateTime date = days == null ? null : LocalDate.now().plusDays(days).atTime(19, 0);
        actions.add(new SubsActionObj(id, name, date, orgId, orgName, actual, citySet, venueSet));
    }

    private void user(long id, long ownerId, String login, String name) {
        put(users, id, new AuthUserObj(id, login, name, login + "@example.com"));
        userOwner.put(id, ownerId);
    }

    @SafeVarargs
    static <T> List<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static <T> List<T> filter(Collection<T> items, Predicate<T> predicate) {
        return new ArrayList<>(items.stream().filter(predicate).toList());
    }

    private static <T> void put(Map<Long, ? super T> map, long id, T obj) {
        map.put(id, obj);
    }

    private static <T> T get(Map<Long, T> map, Object id) {
        T obj = map.get((Long) id);
        if (obj == null) throw new Refused("Not found: " + id);
        return obj;
    }

    /** Replaces the stored object of that id (which must exist) with the received one. */
    private static <T> void replace(Map<Long, T> map, long id, T obj) {
        get(map, id);
        map.put(id, obj);
    }

    static byte[] sha256(String password) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String random(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    static String token() {
        return random("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 32);
    }

    private long nextId() {
        return nextId++;
    }

    UserType typeOf(long ownerId) {
        return ownerId == 0 ? UserType.OPERATOR : authorities.get(ownerId) instanceof AgentObj ? UserType.AGENT : UserType.ORGANIZER;
    }

    /** The id of the user with that login and type, or null. */
    Long findUser(String login, UserType type) {
        for (AuthUserObj u : users.values()) {
            if (u.getLogin().equals(login) && typeOf(userOwner.get(u.getId())) == type) return u.getId();
        }
        return null;
    }

    LoginUser loginUser(long userId) {
        long owner = userOwner.get(userId);
        return new LoginUser(typeOf(owner), owner == 0 ? operatorName : authorities.get(owner).getName());
    }

    private AgentObj agent(Object id) {
        if (get(authorities, id) instanceof AgentObj a) return a;
        throw new Refused("Not an agent: " + id);
    }

    private OrganizerObj organizer(Object id) {
        if (get(authorities, id) instanceof OrganizerObj o) return o;
        throw new Refused("Not an organizer: " + id);
    }

    /** The agent as an organizer sees it; its acquiring is the name of its current acquiring. */
    private AgentOrg agentOrg(long agentId) {
        AgentObj a = agent(agentId);
        MAcquiring acq = a.getAcquiringId() == null ? null : acquirings.get(a.getAcquiringId());
        return new AgentOrg(a.getId(), a.getEntity(), a.getName(), acq == null ? null : acq.getName());
    }

    private Object[] initData(long userId) {
        long owner = userOwner.get(userId);
        Object authority;
        Object[] lists;
        switch (typeOf(owner)) {
            case OPERATOR -> {
                authority = new ArrayList<>(authorities.values());
                List<NewsObj> newest = new ArrayList<>(news.values());
                Collections.reverse(newest);
                lists = new Object[]{newest, filter(authorities.values(), a -> a instanceof AgentObj),
                        new ArrayList<>(frontends.values())};
            }
            case AGENT -> {
                authority = authorities.get(owner);
                lists = new Object[]{filter(users.values(), u -> userOwner.get(u.getId()) == owner), new ArrayList<>(cities),
                        new ArrayList<>(venues), filter(frontends.values(), f -> f.getAgentId() == owner),
                        filter(acquirings.values(), m -> m.getAgentId() == owner)};
            }
            default -> {
                // the agents as they are now (renamed, another acquiring), not the copies kept in the organizer
                OrganizerObj o = organizer(owner);
                if (o.getAcqAgent() != null) o.setAcqAgent(agentOrg(o.getAcqAgent().getId()));
                o.getAgentList().replaceAll(x -> agentOrg(x.getId()));
                authority = o;
                List<AgentOrg> agents = new ArrayList<>();
                for (AuthorityObj a : authorities.values()) if (a instanceof AgentObj) agents.add(agentOrg(a.getId()));
                lists = new Object[]{filter(users.values(), u -> userOwner.get(u.getId()) == owner), agents,
                        filter(gateways.values(), g -> g.getOrganizerId() == owner),
                        filter(promoPacks.values(), p -> p.getOrganizerId() == owner)};
            }
        }
        return new Object[]{loginUser(userId), authority, lists, new ArrayList<>(aSystems), new ArrayList<>(gSystems),
                new ArrayList<>(frontendTypes), new ArrayList<>(currencies), new ArrayList<>(taxSystems),
                new ArrayList<>(vats), new ArrayList<>(paymentAgents)};
    }

    private boolean emailTaken(AuthUserObj user) {
        for (AuthUserObj u : users.values()) {
            if (u.getId() != user.getId() && u.getEmail() != null && u.getEmail().equalsIgnoreCase(user.getEmail())) return true;
        }
        return false;
    }

    /** A command other than AUTH, RESET_PASS, REFRESH and LOGOUT, from a logged-in user. */
    Response handle(String command, Object data, long userId, Instant now) {
        Object[] args = data instanceof Object[] ? (Object[]) data : null;
        switch (command) {
            case "GET_INIT_DATA":
                return Response.success(initData(userId));
            case "SAVE_AUTHORITY": {
                // AuthorityPanel edits these two; the rest has its own commands
                AuthorityObj o = (AuthorityObj) data, stored = get(authorities, o.getId());
                stored.setName(o.getName());
                stored.setEntity(o.getEntity());
                return Response.success(null);
            }
            case "SAVE_AUTH_USER": {
                AuthUserObj u = (AuthUserObj) data;
                get(users, u.getId());
                if (emailTaken(u)) return Response.success(false);
                users.put(u.getId(), u);
                return Response.success(true);
            }
            case "SAVE_CHARGE": {
                AgentObj agent = agent(args[0]);
                agent.setChargePercent((BigDecimal) args[1]);
                return Response.success(agent.getChargePercent());
            }
            case "SAVE_FRONTEND": {
                FrontendObj f = (FrontendObj) data;
                replace(frontends, f.getId(), f);
                return Response.success(null);
            }
            case "UPDATE_TOKEN": {
                FrontendObj f = get(frontends, data);
                f.setToken(token());
                return Response.success(f.getToken());
            }
            case "SAVE_CURRENT_ACQUIRING":
                if (args[1] != null) get(acquirings, args[1]);
                agent(args[0]).setAcquiringId((Long) args[1]);
                return Response.success(null);
            case "SAVE_ACQUIRING": {
                MAcquiring m = (MAcquiring) data;
                replace(acquirings, m.getId(), m);
                return Response.success(null);
            }
            case "SAVE_FISCAL_DATA":
                if (args[0] != null) agent(args[0]).setFiscalData((FiscalDataObj) args[2]);
                else get(frontends, args[1]).setFiscalData((FiscalDataObj) args[2]);
                return Response.success(null);
            case "SAVE_SUBS_FRONTEND": {
                FrontendObj f = (FrontendObj) data;
                if (f.getSubsId() == null) f.setSubsId(nextId());
                replace(frontends, f.getId(), f);
                return Response.success(f.getSubsId());
            }
            case "SAVE_SALES_AGENTS": {
                OrganizerObj o = organizer(args[0]);
                AgentOrg acq = args[1] == null ? null : agentOrg(((AgentOrg) args[1]).getId());
                List<AgentOrg> agentList = new ArrayList<>();
                for (AgentOrg x : (List<AgentOrg>) args[2]) agentList.add(agentOrg(x.getId()));
                o.setAcqAgent(acq);
                o.setAgentList(agentList);
                return Response.success(new Object[]{acq, agentList});
            }
            case "SAVE_GATEWAY": {
                MGateway g = (MGateway) data;
                replace(gateways, g.getId(), g);
                return Response.success(null);
            }
            case "SAVE_PROMO_PACK": {
                // codes change only through ADD_PROMO_CODE: keep the stored ones
                PromoPackObj p = (PromoPackObj) data;
                List<PromoCodeObj> codes = get(promoPacks, p.getId()).getPromoCodeList();
                p.getPromoCodeList().clear();
                p.getPromoCodeList().addAll(codes);
                promoPacks.put(p.getId(), p);
                return Response.success(null);
            }
            case "ADD_PROMO_CODE": {
                PromoPackObj p = get(promoPacks, args[0]);
                Set<String> taken = new HashSet<>();
                for (PromoCodeObj c : p.getPromoCodeList()) taken.add(c.getCode().toUpperCase(Locale.ROOT));
                List<String> codes = new ArrayList<>();
                if (args[2] == null) {
                    while (codes.size() < (Integer) args[1]) {
                        String code = random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8);
                        if (taken.add(code)) codes.add(code);
                    }
                } else {
                    for (String code : ((String) args[2]).split("\n")) {
                        code = code.strip();
                        if (code.isEmpty()) continue;
                        if (!taken.add(code.toUpperCase(Locale.ROOT))) {
                            throw new Refused("The promo code " + code + " already exists in this pack");
                        }
                        codes.add(code);
                    }
                }
                List<PromoCodeObj> added = new ArrayList<>();
                for (String code : codes) added.add(new PromoCodeObj(nextId(), code, (Integer) args[3], 0));
                p.getPromoCodeList().addAll(added);
                return Response.success(added);
            }
            case "ADD_NEWS": {
                NewsObj n = new NewsObj(nextId(), LocalDateTime.ofInstant(now, (ZoneId) args[0]), (String) args[1],
                        (Destination) args[2], (List<Long>) args[3]);
                news.put(n.getId(), n);
                return Response.success(n);
            }
            case "ADD_AUTH_USER": {
                AuthUserObj u = (AuthUserObj) data;
                long owner = userOwner.get(userId);
                if (findUser(u.getLogin(), typeOf(owner)) != null) throw new Refused("The login " + u.getLogin() + " is taken");
                if (emailTaken(u)) throw new Refused("The e-mail " + u.getEmail() + " is taken");
                u.setId(nextId());
                users.put(u.getId(), u);
                userOwner.put(u.getId(), owner);
                return Response.success(u);
            }
            case "ADD_FRONTEND": {
                FrontendObj f = (FrontendObj) data;
                agent(f.getAgentId());
                f.setId(nextId());
                if (f.getToken() == null || f.getToken().isBlank()) f.setToken(token());
                frontends.put(f.getId(), f);
                return Response.success(f);
            }
            case "ADD_ACQUIRING": {
                MAcquiring m = (MAcquiring) data;
                agent(m.getAgentId());
                m.setId(nextId());
                acquirings.put(m.getId(), m);
                return Response.success(m);
            }
            case "ADD_GATEWAY": {
                MGateway g = (MGateway) data;
                organizer(g.getOrganizerId());
                g.setId(nextId());
                gateways.put(g.getId(), g);
                return Response.success(g);
            }
            case "ADD_PROMO_PACK": {
                PromoPackObj p = (PromoPackObj) data;
                organizer(p.getOrganizerId());
                p.setId(nextId());
                promoPacks.put(p.getId(), p);
                return Response.success(p);
            }
            case "SAVE_ACCESSIBILITY":
                get(frontends, args[0]).setAllowedOrganizerMap((Map<Long, String>) args[1]);
                return Response.success(null);
            default:
                throw new Refused("Unknown command: " + command);
        }
    }
}
