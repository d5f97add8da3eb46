/*
 * Stand-in for StringArrayAlphabetIndexer of the lb.library pinned-header list view, written from
 * the app's calls (MonthlyArchiveAdapter) because no registry serves that library. It indexes a
 * string array that is already in display order: each run of neighbouring strings with the same
 * key is one section, named by that key.
 */
package lb.library;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Locale;

public class StringArrayAlphabetIndexer implements SectionIndexer {
    private final AlphaBetSection[] sections;
    private final int[] sectionForPosition;

    /**
     * With wholeStringSections the key is the whole string (the app's years give one section per
     * year); otherwise it is the string's first letter, upper-cased.
     */
    public StringArrayAlphabetIndexer(String[] items, boolean wholeStringSections) {
        ArrayList<AlphaBetSection> sectionList = new ArrayList<>();
        sectionForPosition = new int[items.length];
        for (int position = 0; position < items.length; position++) {
            String key = wholeStringSections || items[position].isEmpty()
                    ? items[position] : items[position].substring(0, 1).toUpperCase(Locale.getDefault());
            if (sectionList.isEmpty() || !sectionList.get(sectionList.size() - 1).getName().equals(key)) {
                sectionList.add(new AlphaBetSection(key, position));
            }
            sectionForPosition[position] = sectionList.size() - 1;
        }
        sections = sectionList.toArray(new AlphaBetSection[0]);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * The first position of the section; past the last section this is the item count.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex >= sections.length) {
            return sectionForPosition.length;
        }
        return sections[Math.max(sectionIndex, 0)].startPosition;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionForPosition.length == 0) {
            return 0;
        }
        return sectionForPosition[Math.min(Math.max(position, 0), sectionForPosition.length - 1)];
    }

    public static class AlphaBetSection {
        private final String name;
        private final int startPosition;

        AlphaBetSection(String name, int startPosition) {
            this.name = name;
            this.startPosition = startPosition;
        }

        public String getName() {
            return name;
        }
    }
}
