// Stand-in for the mod loader's environment type, for running the mod here.
package net.fabricmc.api;

public enum EnvType { CLIENT }
