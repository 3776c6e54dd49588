package unnamed;

/**
 * Field names of the score request.
 */
public class ParamKeys
{
    public static String scoreKey = "score";
    public static String nameKey = "name";
    public static String userKey = "user";
}
