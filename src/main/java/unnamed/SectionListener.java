package unnamed;

/**
 * Told when the option of a section header is tapped, with the section's data.
 */
public interface SectionListener {
    void onSectionClick(Object section);
}
