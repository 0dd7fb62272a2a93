// Stand-in for Minecraft's ItemActionResult (class_9062).
package net.minecraft;

public enum class_9062 { field_47728, field_47729, field_47730, field_47731 }
