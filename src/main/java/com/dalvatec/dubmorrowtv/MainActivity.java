/*
 * The main screen of a TV app: it asks DataStore to load the calendar, sorts the shows into titled
 * sections, and shows each section as a heading over a row of cards that scrolls sideways.
 * buildSections uses the date helpers to put shows into four optional sections plus an A–Z list
 * that is always present. RowsAdapter builds a CardAdapter for each section. Each card opens
 * DetailActivity with the show's slug. Focus moves to the first card once, after the first render.
 */
package com.dalvatec.dubmorrowtv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The status text stays visible with a loading message until the load callback either replaces it
 * with an error or hides it.
 */
public class MainActivity extends AppCompatActivity {

    private RecyclerView rowsView;
    private TextView updatedView, statusView;
    /**
     * Keeps later render calls from pulling D-pad focus back to the first card after the user has
     * moved it.
     */
    private boolean focusedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rowsView = findViewById(R.id.rows);
        updatedView = findViewById(R.id.updated);
        statusView = findViewById(R.id.status);
        rowsView.setLayoutManager(new LinearLayoutManager(this));
        rowsView.setHasFixedSize(false);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText("Loading the calendar…");

        // A null or empty show list counts as a failure, so the error text stays up and no rows
        // are built.
        new DataStore().load(getApplicationContext(), (shows, updated, fromCache) -> {
            if (shows == null || shows.isEmpty()) {
                statusView.setText("Couldn't load the calendar. Check the TV's internet connection and relaunch.");
                return;
            }
            statusView.setVisibility(View.GONE);
            // An empty update string leaves the label blank. Otherwise prettyDate formats it, or
            // shows the raw string if it cannot be parsed.
            updatedView.setText(updated.isEmpty() ? "" : "Calendar data: " + prettyDate(updated));
            render(shows);
        });
    }

    private void render(List<Model.Show> shows) {
        List<Section> sections = buildSections(shows);
        rowsView.setAdapter(new RowsAdapter(sections));
        if (!focusedOnce) {
            focusedOnce = true;
            // The 350 ms delay gives the RecyclerView time to lay out its rows. Before layout, the
            // holder lookups in focusFirstCard return null and it gives up without retrying.
            rowsView.postDelayed(this::focusFirstCard, 350);
        }
    }

    /** Put D-pad focus on the first card so arrow keys navigate immediately. */
    private void focusFirstCard() {
        try {
            // This looks two levels deep: first the holder of the first section row, then the
            // first card inside that row's nested horizontal list.
            RecyclerView.ViewHolder firstRow = rowsView.findViewHolderForAdapterPosition(0);
            if (firstRow == null) return;
            RecyclerView cards = firstRow.itemView.findViewById(R.id.sectionList);
            if (cards == null) return;
            RecyclerView.ViewHolder firstCard = cards.findViewHolderForAdapterPosition(0);
            if (firstCard != null) firstCard.itemView.requestFocus();
        } catch (Exception ignored) { /* focus is a nicety, never crash over it */ }
    }

    // ---- sections ----
    private List<Section> buildSections(List<Model.Show> shows) {
        LocalDate today = LocalDate.now();
        // The window is inclusive at both ends and covers 11 days: three days back, today, and
        // seven days ahead.
        LocalDate winStart = today.minusDays(3), winEnd = today.plusDays(7);
        List<Model.Show> weekly = new ArrayList<>(), season = new ArrayList<>(),
                airing = new ArrayList<>(), upcoming = new ArrayList<>();

        // One show can fall into several sections. Each test below is separate, so the same show
        // can appear in more than one row.
        for (Model.Show s : shows) {
            if (inWindow(s, winStart, winEnd)) weekly.add(s);
            if (s.types.contains("full")) season.add(s);
            boolean hasReleased = false, hasPending = false;
            for (Model.EpGroup g : s.episodes)
                for (Model.Episode e : g.items) { if (e.pending) hasPending = true; else hasReleased = true; }
            // "Airing now" means the show has at least one released episode and at least one
            // pending episode across all its groups.
            if (hasReleased && hasPending) airing.add(s);
            LocalDate iso = parseDate(s.iso);
            // "Upcoming" means either a premiere date after today, or a next episode with nothing
            // released yet. In the second case the iso date may be empty.
            if ((iso != null && iso.isAfter(today)) || (s.nextEpisode != null && !hasReleased)) upcoming.add(s);
        }

        // iso strings are compared as text. For yyyy-MM-dd values that matches date order, and an
        // empty iso sorts last here because the order is newest first.
        Collections.sort(season, (a, b) -> b.iso.compareTo(a.iso));
        Collections.sort(upcoming, (a, b) -> a.iso.compareTo(b.iso));
        Collections.sort(airing, (a, b) -> a.title.compareToIgnoreCase(b.title));
        // Copies the list so the A–Z sort does not reorder the caller's list.
        List<Model.Show> all = new ArrayList<>(shows);
        Collections.sort(all, (a, b) -> a.title.compareToIgnoreCase(b.title));

        List<Section> out = new ArrayList<>();
        if (!weekly.isEmpty()) out.add(new Section("This Week's Dubs", weekly));
        if (!season.isEmpty()) out.add(new Section("Full Season Drops", season));
        if (!airing.isEmpty()) out.add(new Section("Airing Now — New Episodes Weekly", airing));
        if (!upcoming.isEmpty()) out.add(new Section("Coming Soon", upcoming));
        // The A–Z section is added even when every other section is empty, so the screen never
        // shows zero rows once some shows have loaded.
        out.add(new Section("All Shows A–Z", all));
        return out;
    }

    private boolean inWindow(Model.Show s, LocalDate a, LocalDate b) {
        LocalDate iso = parseDate(s.iso);
        // A show is in the window if its own date falls inside it, or if any episode date does.
        // The first match returns right away.
        if (iso != null && !iso.isBefore(a) && !iso.isAfter(b)) return true;
        for (Model.EpGroup g : s.episodes)
            for (Model.Episode e : g.items) {
                LocalDate d = parseDate(e.date);
                if (d != null && !d.isBefore(a) && !d.isAfter(b)) return true;
            }
        return false;
    }

    static LocalDate parseDate(String s) {
        // Only the first ten characters are parsed, as an ISO yyyy-MM-dd date. Anything after
        // them, such as a time part, is ignored. A short, null or malformed value gives null.
        if (s == null || s.length() < 10) return null;
        try { return LocalDate.parse(s.substring(0, 10)); } catch (Exception e) { return null; }
    }

    static String prettyDate(String s) {
        LocalDate d = parseDate(s);
        // An unparseable value is shown as it is, and null becomes an empty string. US English
        // names are used for weekdays and months.
        if (d == null) return s == null ? "" : s;
        return d.format(DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.US));
    }

    static String shortDate(String s) {
        LocalDate d = parseDate(s);
        if (d == null) return s == null ? "" : s;
        return d.format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US));
    }

    // ---- a titled group of shows ----
    static class Section {
        String title;
        List<Model.Show> shows;
        Section(String t, List<Model.Show> s) { title = t; shows = s; }
    }

    // ---- rows: each section is a vertical block with a title + horizontal card row ----
    class RowsAdapter extends RecyclerView.Adapter<RowsAdapter.Holder> {
        final List<Section> sections;
        RowsAdapter(List<Section> s) { sections = s; }

        class Holder extends RecyclerView.ViewHolder {
            TextView title; RecyclerView list;
            Holder(View v) { super(v); title = v.findViewById(R.id.sectionTitle); list = v.findViewById(R.id.sectionList); }
        }

        @Override public Holder onCreateViewHolder(ViewGroup p, int vt) {
            View v = LayoutInflater.from(p.getContext()).inflate(R.layout.item_section, p, false);
            return new Holder(v);
        }

        @Override public void onBindViewHolder(Holder h, int pos) {
            Section sec = sections.get(pos);
            h.title.setText(sec.title);
            // Row holders are reused for different sections, so each bind installs a new layout
            // manager and a new card adapter for the section at that position.
            h.list.setLayoutManager(new LinearLayoutManager(h.list.getContext(), RecyclerView.HORIZONTAL, false));
            h.list.setAdapter(new CardAdapter(sec.shows));
            h.list.setHasFixedSize(true);
        }

        @Override public int getItemCount() { return sections.size(); }
    }

    // ---- cards: art + title + platform + next episode; click opens detail screen ----
    class CardAdapter extends RecyclerView.Adapter<CardAdapter.Holder> {
        final List<Model.Show> shows;
        CardAdapter(List<Model.Show> s) { shows = s; }

        class Holder extends RecyclerView.ViewHolder {
            ImageView art; TextView title, sub;
            Holder(View v) {
                super(v);
                art = v.findViewById(R.id.cardArt);
                title = v.findViewById(R.id.cardTitle);
                sub = v.findViewById(R.id.cardSub);
            }
        }

        @Override public Holder onCreateViewHolder(ViewGroup p, int vt) {
            View v = LayoutInflater.from(p.getContext()).inflate(R.layout.item_card, p, false);
            return new Holder(v);
        }

        @Override public void onBindViewHolder(Holder h, int pos) {
            Model.Show s = shows.get(pos);
            h.title.setText(s.title);
            String meta = s.platform;
            // The next dub date comes first. Without one, the show's own date is used. With
            // neither, the line shows only the platform.
            if (s.nextEpisode != null) meta += " · Next dub " + shortDate(s.nextEpisode.date);
            else if (!s.iso.isEmpty()) meta += " · " + shortDate(s.iso);
            h.sub.setText(meta);
            ImageLoader.load(h.art.getContext(), s.art, h.art, 300);

            // Each bind replaces the listener, so a reused holder opens the show it currently
            // displays.
            h.itemView.setOnClickListener(v -> {
                Intent i = new Intent(MainActivity.this, DetailActivity.class);
                i.putExtra("slug", s.slug);
                startActivity(i);
            });
            h.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                // A focused card grows by 7% and rises. Losing focus animates it back to normal
                // size and drops its elevation.
                float scale = hasFocus ? 1.07f : 1.0f;
                v.animate().scaleX(scale).scaleY(scale).setDuration(130).start();
                v.setElevation(hasFocus ? 12f : 2f);
            });
        }

        @Override public int getItemCount() { return shows.size(); }
    }
}
