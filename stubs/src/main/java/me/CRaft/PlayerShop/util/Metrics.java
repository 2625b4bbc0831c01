// Stand-in for bStats' Metrics class (README.md): sends nothing anywhere; it prints each chart's value.
package me.CRaft.PlayerShop.util;

import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
    private final JavaPlugin plugin;

    public Metrics(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Computes the chart's value now and prints it, as the data bStats would be sent. */
    public void addCustomChart(CustomChart chart) {
        try {
            plugin.getLogger().info("[Metrics] " + chart.chartId + ": " + chart.value());
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "[Metrics] " + chart.chartId + " failed", e);
        }
    }

    public static abstract class CustomChart {
        final String chartId;

        CustomChart(String chartId) { this.chartId = chartId; }

        abstract Object value() throws Exception;
    }

    public static class SimplePie extends CustomChart {
        private final Callable<String> callable;

        public SimplePie(String chartId, Callable<String> callable) {
            super(chartId);
            this.callable = callable;
        }

        @Override
        Object value() throws Exception { return callable.call(); }
    }
}
