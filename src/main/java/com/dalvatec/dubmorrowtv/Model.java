/*
 * Plain data classes for the calendar: shows, their episode groups and episodes, cast, links, and
 * references to the last and next episode. String and list fields start empty rather than null, so
 * code reading them can call isEmpty or compareTo directly. lastEpisode, nextEpisode and rating
 * stay null when no value is set.
 */
package com.dalvatec.dubmorrowtv;

import java.util.ArrayList;
import java.util.List;

/** Plain data holders for the calendar data. */
public class Model {

    public static class EpisodeRef {
        public String date = "";
        public int n;
        public String season = "";
    }

    public static class Show {
        public String slug = "", title = "", platform = "", dateText = "", iso = "", pattern = "";
        public String premise = "";
        public List<String> genres = new ArrayList<>();
        public List<String> types = new ArrayList<>();
        public String delay = "", note = "", art = "";
        public List<CastMember> cast = new ArrayList<>();
        public String director = "";
        public List<Link> links = new ArrayList<>();
        public List<EpGroup> episodes = new ArrayList<>();
        /**
         * MainActivity checks nextEpisode for null before reading its date.
         */
        public EpisodeRef lastEpisode, nextEpisode;
        public Double rating;
    }

    public static class EpGroup {
        public String platform = "", season = "";
        public List<Episode> items = new ArrayList<>();
    }

    public static class Episode {
        public String title = "", date = "", url = "";
        /**
         * MainActivity counts an episode as released when this is false and as upcoming when it is
         * true.
         */
        public boolean pending;
        public int n;
    }

    public static class CastMember {
        public String name = "", role = "";
    }

    public static class Link {
        public String label = "", url = "";
    }
}
