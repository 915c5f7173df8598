@count
# The walker stands guard in front of the mothership; the platoons come from the north (-z) towards
# the targets t1..t9 before it, in single file: vehicles of one wave start a tank length apart.
# refs: label, transform, height (heading)
'ref 'player M(0,0,-2) 0
'ref 'mothership M(0,0,24) 0
'ref 't1 M(0,0,2) 0
'ref 't2 M(0,0,2) 0
'ref 't3 M(0,0,2) 0
'ref 't4 M(0,0,2) 0
'ref 't5 M(0,0,2) 0
'ref 't6 M(0,0,2) 0
'ref 't7 M(0,0,2) 0
'ref 't8 M(0,0,2) 0
'ref 't9 M(0,0,2) 0
'ref 'w1_mil1 M(0,0,-30) 180
'ref 'w1_tank1 M(0,0,-12.5) 180
'ref 'w1_armor1 M(0,0,-8) 180
'ref 'w2_armor1 M(0,0,-8) 180
'ref 'w2_armor2 M(0,0,-12.5) 180
'ref 'w2_armor3 M(0,0,-17) 180
'ref 'w3_armor2 M(0,0,-17) 180
'ref 'w3_tank2 M(0,0,-21.5) 180
'ref 'w4_mil1 M(0,0,-30) 180
'ref 'w4_mil2 M(0,0,-32) 180
'ref 'w4_tank1 M(0,0,-8) 180
'ref 'w4_tank2 M(0,0,-12.5) 180
'ref 'w4_tank3 M(0,0,-17) 180
'ref 'w5_armor1 M(0,0,-8) 180
'ref 'w5_armor2 M(0,0,-12.5) 180
'ref 'w5_armor3 M(0,0,-17) 180
'ref 'w5_mil1 M(0,0,-30) 180
'ref 'w5_mil2 M(0,0,-32) 180
'ref 'w5_tank1 M(0,0,-21.5) 180
'ref 'w5_tank2 M(0,0,-26) 180
# crowds: orientation, trigger (0: labelled), label, area minX minZ width depth, wander area minX minZ width depth
'pedestrians s0 s0 'foot -12 -6 4 3 -14 -10 4 6
'pedestrians s1 s0 'foot1 8 -6 4 3 10 -10 4 6
# traffic paths (maps/louvre/<label>.path)
'curve 'traffic1
'curve 'traffic2
'curve 'traffic5
'curve 'traffic6
