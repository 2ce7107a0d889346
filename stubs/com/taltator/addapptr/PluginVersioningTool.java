// Stand-in for the ad SDK (AATKit): records which plug-in (and version) wraps the SDK.
package com.taltator.addapptr;

public final class PluginVersioningTool {

  public enum PluginName { Unity }

  private static String pluginInformation = "";

  private PluginVersioningTool() {
  }

  public static void appendPluginInformation(PluginName name, String version) {
    pluginInformation += (pluginInformation.isEmpty() ? "" : ", ") + name + " " + version;
  }

  static String getPluginInformation() {
    return pluginInformation;
  }
}
