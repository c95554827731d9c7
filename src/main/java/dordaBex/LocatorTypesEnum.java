/*
 * Defines locator kinds, each carrying a fixed integer code from 1 to 11 that getValue returns.
 */
package dordaBex;

public enum LocatorTypesEnum 
{

    ClassName(1),
    TagName(2),
    Id(3),
    Name(4),
    LinkText(5),
    PartialLinkText(6),
    Xpath(7),
    CSSSelector(8),
    OuterHTML(9),
    Image(10),
    Description(11);
    
    /**
     * Set once by the constructor; codes follow declaration order, so ClassName is 1 and
     * Description is 11.
     */
    private final int value;
    
    private LocatorTypesEnum(int newValue)
    {
        value = newValue;
    }
    
    public int getValue()
    {
        return value;
    }
}
