/*
 * Holds one subtitle cue: its index, the start and end times the parser sets, and its text lines.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class SubtitleCue {

    private int index;
    private int startTime;
    private int endTime;
    private ArrayList<String> textLines;

    public SubtitleCue(int idx) {
        this.index = idx;
        this.textLines = new ArrayList<>();
    }

    public int getIndex() {
        return index;
    }

    public void setStartTime(int startTime){
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void addLine(String line) {
        this.textLines.add(line);
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * Joins lines with newlines and drops the trailing one, so lines "a" and "b" give "a\nb"; no
     * lines give "".
     */
    public String getText() {
        StringBuilder builder = new StringBuilder();
        Iterator<String> itr = textLines.iterator();
        while(itr.hasNext()) {
            builder.append(itr.next());
            builder.append("\n");
        }
        if (builder.length() == 0) {
            return "";
        }
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public String toString() {
        return index + " (" + this.startTime + " - " + this.endTime + ") " + getText();
    }

    @Override
    public boolean equals(Object object) {
        // Equality uses the index alone, so two cues with the same index are equal whatever their
        // times or text.
        return this.getIndex() == ((SubtitleCue) object).getIndex();
    }
}
