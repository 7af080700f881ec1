/*
 * Loads the calendar through DataStore, picks the show whose slug equals the "slug" extra and
 * turns it into a flat list of Rows, each a layout id paired with a Binder that fills the inflated
 * view. RowAdapter uses that layout id as the view type, so onCreateViewHolder inflates it as is
 * and onBindViewHolder just runs the row's binder. DataStore can answer twice, cache first and
 * then server, so render may run twice and the second adapter replaces the first.
 */
package com.dalvatec.dubmorrowtv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The show named by the extra "slug": header, premise, a watch button per link, then the episodes. */
public class DetailActivity extends AppCompatActivity {

    private RecyclerView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        listView = findViewById(R.id.detailList);
        listView.setLayoutManager(new LinearLayoutManager(this));
        String slug = getIntent().getStringExtra("slug");
        // The callback runs on the main thread; null shows means neither cache nor server gave a
        // calendar, and the list stays empty. A slug that matches no show renders nothing.
        new DataStore().load(getApplicationContext(), (shows, updated, fromCache) -> {
            if (shows == null) return;
            for (Model.Show s : shows) if (s.slug.equals(slug)) { render(s); return; }
        });
    }

    private void render(Model.Show s) {
        List<Row> rows = new ArrayList<>();
        rows.add(new Row(R.layout.item_header, v -> {
            // 640 is the smallest width ImageLoader keeps while halving the decoded art.
            ImageLoader.load(v.getContext(), s.art, v.findViewById(R.id.art), 640);
            text(v, R.id.title, s.title);
            // join drops null and empty parts, so a show with no dateText reads just "Netflix"
            // with no trailing dot.
            text(v, R.id.subtitle, join(" · ", s.platform, s.dateText));
            // A null rating becomes "" and is dropped, giving for example "Mecha, Drama · ★ 8.5 ·
            // Weekly".
            text(v, R.id.meta, join(" · ", String.join(", ", s.genres), s.rating == null ? "" : "★ " + s.rating, s.pattern));
            text(v, R.id.facts, facts(s));
        }));
        if (!s.premise.isEmpty()) rows.add(textRow(s.premise));
        for (Model.Link l : s.links)
            rows.add(new Row(R.layout.item_watch, v -> {
                ((TextView) v).setText(l.label);
                v.setOnClickListener(b -> WatchOpener.open(this, l.url, l.label, s.title));
            }));
        for (Model.EpGroup g : s.episodes) {
            // Each episode group gets a heading row such as "S1 · Hulu", then one row per episode.
            rows.add(textRow(join(" · ", g.season, g.platform)));
            for (Model.Episode e : g.items)
                rows.add(new Row(R.layout.item_episode, v -> {
                    text(v, R.id.epTitle, "E" + e.n + " · " + e.title);
                    text(v, R.id.epDate, MainActivity.shortDate(e.date));
                    // For pending episodes the listener is set to null rather than left alone,
                    // which clears one a recycled view kept from an earlier bind.
                    text(v, R.id.epAction, e.pending ? "Upcoming" : "Watch");
                    // Only a released episode has something to watch.
                    v.setOnClickListener(e.pending ? null : r -> WatchOpener.open(this, e.url, g.platform, s.title));
                }));
        }
        listView.setAdapter(new RowAdapter(rows));
    }

    /**
     * Blank parts are dropped before the newline join; a show with a delay, one cast member and a
     * next episode gives "Dub delay: 1 week\nCast: Kira (Lumi)\nNext episode: E3 · <date>".
     */
    static String facts(Model.Show s) {
        return join("\n", s.delay.isEmpty() ? "" : "Dub delay: " + s.delay, s.note,
                s.director.isEmpty() ? "" : "Director: " + s.director,
                s.cast.isEmpty() ? "" : "Cast: " + s.cast.stream().map(c -> c.name + " (" + c.role + ")").collect(Collectors.joining(", ")),
                episode("Last episode", s.lastEpisode), episode("Next episode", s.nextEpisode));
    }

    private static String episode(String label, Model.EpisodeRef r) {
        // A null season drops out of the inner join, so the ref prints as "E3" alone.
        return r == null ? "" : label + ": " + join(" ", r.season, "E" + r.n) + " · " + MainActivity.shortDate(r.date);
    }

    static String join(String sep, String... parts) {
        return Stream.of(parts).filter(p -> p != null && !p.isEmpty()).collect(Collectors.joining(sep));
    }

    private static void text(View v, int id, String s) { ((TextView) v.findViewById(id)).setText(s); }

    private static Row textRow(String s) { return new Row(R.layout.item_text, v -> ((TextView) v).setText(s)); }

    // ---- rows: a layout, and what fills it ----
    interface Binder { void bind(View v); }

    static class Row {
        final int layout; final Binder binder;
        Row(int l, Binder b) { layout = l; binder = b; }
    }

    static class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<Row> rows;
        RowAdapter(List<Row> r) { rows = r; }

        @Override public int getItemViewType(int pos) { return rows.get(pos).layout; }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int layout) {
            // ViewHolder is abstract, hence the empty anonymous subclass; the layout argument is
            // the id getItemViewType returned.
            return new RecyclerView.ViewHolder(LayoutInflater.from(p.getContext()).inflate(layout, p, false)) {};
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) { rows.get(pos).binder.bind(h.itemView); }

        @Override public int getItemCount() { return rows.size(); }
    }
}
