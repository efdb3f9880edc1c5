package app.resources;

/**
 * 文字列リソース ID。
 */
public abstract class StringIds
{

  /**
   * 文字列リソース ID。
   */
  public static final int resourceId = 2131951644;


}
