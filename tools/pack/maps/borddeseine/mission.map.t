@count
# The tutorial walks the player north (-z) along the quay: soldiers and an armoured car first, then
# the police car and its patrol, then the cars that the trigger zones call in, then the SWAT team.
# refs: label, transform, height (heading)
'ref 'player M(0,0,0) 0
'ref 'beacon1 M(3,0,-5) 0
'ref 'beacon2 M(-3,0,-19) 0
'ref 'beacon3 M(3,0,-9.5) 0
'ref 'copcar1 M(0,0,-10) 0
'ref 'ambulance1 M(4,0,-3) 90
'ref 'copcar5_swat1 M(0,0,-19) 0
'ref 'copcar5_swat2 M(0.2,0,-19.6) 0
'ref 'copcar5_swat3 M(-0.2,0,-20.2) 0
'ref 'copcar5_swat4 M(0,0,-20.8) 0
# unit spawners: label, transform, heading, type, controller, behaviour
'un 'beacon4 M(-3,0,-5) 0 'beacon 'none '
'un 'beacon5 M(-3,0,-9.5) 0 'beacon 'none '
'un 'military1 M(0,0,-3) 180 'military 'guard '
'un 'military2 M(0.2,0,-3.6) 180 'military 'guard '
'un 'military3 M(-0.2,0,-4.2) 180 'military 'guard '
'un 'military4 M(0,0,-4.8) 180 'military 'guard '
'un 'military5 M(0.2,0,-5.4) 180 'military 'guard '
'un 'military6 M(-0.2,0,-6) 180 'military 'guard '
'un 'armor1 M(0,0,-8) 180 'armor 'guard '
# paths (maps/borddeseine/<label>.path)
'curve 'cop1_patrol
'curve 'copcar1_path
'curve 'copcar2_path
'curve 'copcar3_path
'curve 'copcar4_path
'curve 'copcar5_path
'curve 'copcar6_path
'curve 'traffic1
'curve 'traffic3
'curve 'traffic5
'curve 'traffic6
# trigger zones the player walks onto: label, triangle count, triangles
'zone 'trigger1 s2 -2 0 2 2 0 2 2 0 -2 -2 0 2 2 0 -2 -2 0 -2
'zone 'trigger2 s2 -2 0 2 2 0 2 2 0 -2 -2 0 2 2 0 -2 -2 0 -2
'zone 'trigger3 s2 -2 0 -9 2 0 -9 2 0 -13 -2 0 -9 2 0 -13 -2 0 -13
'zone 'trigger4 s2 -2 0 -9 2 0 -9 2 0 -13 -2 0 -9 2 0 -13 -2 0 -13
'zone 'trigger5 s2 -2 0 -13 2 0 -13 2 0 -17 -2 0 -13 2 0 -17 -2 0 -17
'zone 'trigger6 s2 6 0 2 10 0 2 10 0 -2 6 0 2 10 0 -2 6 0 -2
