// Stand-in for Smaato's SmtAdSize.
package unnamed;

public enum SmtAdSize {
    DEFAULT,
    MEDIUMRECTANGLE
}
