package dev.minetia.unheroex;

import java.util.List;
import java.util.Locale;

import dev.minetia.unheroex.FlightDynamics.Velocity;

import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.line;
import static dev.minetia.unheroex.Game.none;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FlightVisualsTest {
    private static final Velocity STILL = new Velocity(0, 0, 0);

    /** p2 flown along +z by tp steps of 0.61 blocks a tick, from z0 on: above 0.97 of its 0.62 flight limit, where the wake starts. */
    private static List<String> steps(Game game, double z0, int ticks) {
        String[] lines = new String[ticks * 2];
        for (int i = 0; i < ticks; i++) {
            lines[2 * i] = String.format(Locale.ROOT, "tp 0.5 66 %.2f", z0 + 0.61 * i);
            lines[2 * i + 1] = "tick 1";
        }
        return game.run(lines);
    }

    /** Distance and FOV from the last frame line that has them; {4, 70} when the last frame has none. */
    static double[] camera(List<String> out) {
        String last = out.stream().filter(l -> l.startsWith("frame ")).reduce((a, b) -> b).orElseThrow();
        if (!last.contains("camera")) return new double[]{4, 70};
        String[] words = last.substring(last.indexOf("camera distance ")).split(" ");
        return new double[]{Double.parseDouble(words[2]), Double.parseDouble(words[4])};
    }

    @Test
    void flightFeedsTheCameraAndAFastFlyerGetsTheWindWake() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1 op", "join p2", "give unheroex:amuleto main", "use", "tick 1", "fly on", "tick 1");
            int p2 = game.player("p2").getId();
            // The jump to the start is sent as full speed; the wind it starts dies down before the run.
            none(game.run("tp 0.5 66 2.39", "tick 40").subList(30, 40), "particles");
            List<String> out = steps(game, 3, 30);
            line(out, "-> p1: AmuletState[entityId=" + p2 + ", variant=0, flying=true, speed=0.61]");
            // At full envelope: three particles per wind point (two arcs and the wake), 9 points by default.
            assertEquals("particles {end_rod=27}", line(out.reversed(), "particles").replaceAll(".*; ", ""));
            game.run("set windPoints 0");
            none(steps(game, 21.3, 6), "particles");
            game.run("set windPoints 9", "set flightWind false");
            none(steps(game, 24.96, 6), "particles");

            // p1 flies: the camera eases out with speed, to 4 + 0.65 and 70 + 3 at full speed.
            game.run("as p1", "give unheroex:amuleto main", "use", "tick 1", "fly on", "input 1 0 0");
            double[] plain = camera(game.run("tick 40"));
            assertTrue(plain[0] > 4.3 && plain[0] < 4.6 && plain[1] > 71.5 && plain[1] < 72.8, plain[0] + " " + plain[1]);
            double[] full = camera(game.run("sprint on", "tick 60"));
            assertEquals(4.65, full[0], 0.002);
            assertEquals(73, full[1], 0.01);
            none(game.run("set flightCamera false", "tick 2"), "camera");
            assertTrue(camera(game.run("set flightCamera true", "tick 1"))[0] < plain[0], "eases in again from zero");
            // Landing: back to 4 and 70.
            out = game.run("fly off", "input 0 0 0", "sprint off", "tick 70");
            assertFalse(game.player("p1").getAbilities().flying);
            none(out.subList(out.size() - 5, out.size()), "camera");
        }
    }

    @Test
    void dynamicsResumeBrakeCoastAndLimitEachChange() {
        // A grounded start lifts straight up (at most 0.16); in the air the motion stays; a broken one stops.
        assertEquals(new Velocity(0, 0.16, 0), FlightDynamics.resume(new Velocity(0.3, 0, 0.3), true, 0.62));
        Velocity moving = new Velocity(0.3, -0.1, 0);
        assertSame(moving, FlightDynamics.resume(moving, false, 0.62));
        assertEquals(STILL, FlightDynamics.resume(new Velocity(Double.NaN, 0, 0), false, 0.62));
        // Braking takes 0.035 and 11 %; no input decays 6 % a tick and stops below 0.008; over the ceiling clamps.
        assertEquals(0.41, FlightDynamics.step(new Velocity(0.5, 0, 0), STILL, true).speed(), 1e-9);
        assertEquals(0.47, FlightDynamics.step(new Velocity(0.5, 0, 0), STILL, false).speed(), 1e-9);
        assertEquals(STILL, FlightDynamics.step(new Velocity(0.007, 0, 0), STILL, false));
        assertEquals(0.62 * 0.94, FlightDynamics.step(new Velocity(0.9, 0, 0), STILL, false).speed(), 1e-9);
        // Toward input × ceiling, changing by at most 0.028 a tick; a nearer target is reached.
        Velocity turned = FlightDynamics.step(new Velocity(0.2, 0, 0), new Velocity(0, 0, 1), false);
        assertEquals(0.028, Math.hypot(turned.x() - 0.2, turned.z()), 1e-9);
        assertEquals(0.5, FlightDynamics.step(new Velocity(0.49, 0, 0), new Velocity(1, 0, 0), false, 0.5).x(), 1e-12);
    }

    @Test
    void controlBrakesOnBackSkidsOnADoubleTapAndReversesOnlyOnceStopped() {
        FlightControl c = new FlightControl();
        Velocity back = new Velocity(-1, 0, 0);
        Velocity v = c.step(new Velocity(0.5, 0, 0), back, true, false, 0, 0.62);
        assertEquals(0.41, v.speed(), 1e-9);
        v = c.step(v, STILL, false, false, 1, 0.62);
        assertEquals(0.401, v.speed(), 1e-9);
        // Second press within 7 ticks: five ticks at × 0.55, the sixth stops, whatever the input.
        for (int tick = 3; tick < 8; tick++) {
            double before = v.speed();
            v = c.step(v, back, true, false, tick, 0.62);
            assertEquals(before * 0.55, v.speed(), 1e-9);
        }
        assertEquals(STILL, c.step(v, back, true, false, 8, 0.62));
        // The skid cleared the last press: a third press soon after only brakes.
        c.step(STILL, STILL, false, false, 9, 0.62);
        assertEquals(0.41, c.step(new Velocity(0.5, 0, 0), back, true, false, 10, 0.62).speed(), 1e-9);
        // Held back brakes to a stop first; only then does it move backward, from 0.018.
        assertEquals(STILL, c.step(STILL, back, true, false, 11, 0.62));
        assertEquals(new Velocity(-0.018, 0, 0), c.step(STILL, back, true, false, 12, 0.62));
    }

    @Test
    void controlSteersWithinATurnLimitAndCapsSpeedUnlessSprinting() {
        FlightControl c = new FlightControl();
        Velocity ahead = new Velocity(0, 0, 1);
        assertEquals(new Velocity(0, 0, 0.018), c.step(STILL, ahead, false, false, 0, 0.62));
        assertEquals(0.12, c.step(new Velocity(0, 0, 0.11), ahead, false, false, 1, 0.62).speed(), 1e-9);
        assertEquals(0.138, c.step(new Velocity(0, 0, 0.12), ahead, false, true, 2, 0.62).speed(), 1e-9);
        // Over the ceiling it slows by 0.009, as it coasts without input.
        assertEquals(0.291, c.step(new Velocity(0, 0, 0.3), ahead, false, false, 3, 0.62).speed(), 1e-9);
        assertEquals(0.291, c.step(new Velocity(0, 0, 0.3), STILL, false, true, 4, 0.62).speed(), 1e-9);
        // A side input turns the heading at most 0.075 rad a tick; a reverse one brakes by 0.025 instead.
        Velocity turned = c.step(new Velocity(0.3, 0, 0), ahead, false, true, 5, 0.62);
        double angle = Math.atan2(turned.z(), turned.x());
        assertTrue(angle > 0 && angle <= 0.075, "angle " + angle);
        assertEquals(0.318, turned.speed(), 1e-9);
        Velocity reverse = c.step(new Velocity(0.3, 0, 0), new Velocity(-1, 0, 0), false, true, 6, 0.62);
        assertEquals(0.275, reverse.x(), 1e-9);
    }

    @Test
    void attitudeKeepsAFlightSessionThroughAFallButNeverStartsOne() {
        FlightAttitude a = new FlightAttitude();
        a.step(false, false, true, 0.3F, -0.5, 10, 0, 1);
        assertFalse(a.falling(), "a fall without flight");
        assertEquals(10, a.pitch(), "the first step snaps to the view");
        a.step(true, false, true, 0.3F, 0, 10, 0, 1);
        a.step(false, false, true, 0.3F, -0.5, 10, 0, 1);
        assertTrue(a.falling());
        // Looking 20° down or less: 8 ticks at the entry pitch, arms spread; then the dive takes the trajectory.
        for (int i = 0; i < 6; i++) a.step(false, false, true, 0.3F, -0.5, 10, 0, 1);
        assertEquals(10, a.pitch(), 0.01);
        assertTrue(a.spread() > 0.8, "spread " + a.spread());
        for (int i = 0; i < 60; i++) a.step(false, false, true, 0.3F, -0.5, 10, 0, 1);
        assertEquals(90, a.pitch(), 0.5);
        assertTrue(a.spread() < 0.01);
        // Landing ends the session.
        a.step(false, true, true, 0, 0, 10, 0, 1);
        a.step(false, false, true, 0.3F, -0.5, 10, 0, 1);
        assertFalse(a.falling());

        // Looking down steeply dives at once; the free-fall pose turned off ends the session.
        FlightAttitude steep = new FlightAttitude();
        steep.step(true, false, true, 0.3F, 0, 30, 0, 1);
        for (int i = 0; i < 4; i++) steep.step(false, false, true, 0.3F, -0.5, 30, 0, 1);
        assertTrue(steep.pitch() > 31, "pitch " + steep.pitch());
        steep.step(false, false, false, 0.3F, -0.5, 30, 0, 1);
        assertFalse(steep.falling());
    }

    @Test
    void attitudeBanksIntoTurnsOnlyAtSpeedAndTurnsTheShortWay() {
        FlightAttitude fast = new FlightAttitude(), slow = new FlightAttitude();
        for (int i = 0; i < 40; i++) {
            fast.step(true, false, true, 0.5F, 0, 0, i * 4, 1);
            slow.step(true, false, true, 0.1F, 0, 0, i * 4, 1);
        }
        // 4° a tick × 2.5 = 10° of bank at full horizontal speed and level pitch; none below 0.12.
        assertEquals(10, fast.bank(), 0.1);
        assertEquals(0, slow.bank());
        assertEquals(-170, FlightAttitude.wrap(190));
        assertEquals(170, FlightAttitude.wrap(-190));
        FlightAttitude across = new FlightAttitude();
        across.step(true, false, true, 0, 0, 0, 170, 1);
        across.step(true, false, true, 0, 0, 0, -170, 1);
        assertTrue(across.yaw() > 170, "yaw " + across.yaw());
    }

    @Test
    void transitionTiltsBrakesLandsAndRecoils() {
        FlightTransition t = new FlightTransition();
        t.step(true, false, 0.5F, 0);
        assertEquals(0, t.tilt(), "no time, no change");
        for (int i = 0; i < 40; i++) t.step(true, false, 0.14F, 1);
        assertEquals(0.5, t.tilt(), 0.01);
        assertEquals(0, t.braking(), 0.01);
        // Losing 0.035 a tick brakes fully.
        float speed = 0.5F;
        for (int i = 0; i < 12; i++) t.step(true, false, speed -= 0.035F, 1);
        assertTrue(t.braking() > 0.95, "braking " + t.braking());
        // Touchdown: landing 1, then it decays; tilt relaxes faster than it builds.
        float tilt = t.tilt();
        t.step(false, true, 0, 1);
        assertEquals(1, t.landing());
        assertEquals(tilt * Math.exp(-0.38), t.tilt(), 1e-5);
        t.step(false, true, 0, 1);
        assertEquals(Math.exp(-0.32), t.landing(), 1e-5);
        FlightTransition build = new FlightTransition();
        build.step(true, false, 0.28F, 1);
        assertEquals(1 - Math.exp(-0.22), build.tilt(), 1e-5);
        // Recoil: 10 hurt ticks in the air rise at 0.90; on the ground it settles at 0.28 to exactly 0.
        build.impact(true, 10, 1);
        assertEquals(1 - Math.exp(-0.9), build.recoil(), 1e-5);
        float recoil = build.recoil();
        build.impact(false, 10, 1);
        assertEquals(recoil * Math.exp(-0.28), build.recoil(), 1e-5);
        for (int i = 0; i < 40; i++) build.impact(false, 0, 1);
        assertEquals(0, build.recoil());
    }

    @Test
    void cameraEnvelopeClampsItsTimeStep() {
        FlightCameraEnvelope e = new FlightCameraEnvelope();
        assertEquals(0, e.step(true, 1, -1));
        assertEquals(1 - Math.exp(-0.9), e.step(true, 1, 50), 1e-6);
    }

    @Test
    void windEnvelopeSwitchesWithHysteresisAndSettlesAtZero() {
        WindEnvelope w = new WindEnvelope();
        assertEquals(0, w.step(true, 0.95), "0.97 is needed to switch on");
        assertEquals(0.25F, w.step(true, 0.97));
        assertEquals(0.4375F, w.step(true, 0.9));
        assertEquals(0.4375F * 0.75F, w.step(true, 0.89), 1e-6);
        float on = w.step(true, 1), off = w.step(false, 1);
        assertTrue(off < on, "not flying switches off");
        assertTrue(w.step(true, 0.95) < off, "0.95 does not switch it back on");
        float last = 1;
        for (int i = 0; i < 20 && last > 0; i++) last = w.step(true, 0.5);
        assertEquals(0, last);
    }
}
