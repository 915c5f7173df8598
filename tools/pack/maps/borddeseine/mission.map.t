@count
# refs: label, transform, height (heading)
'ref 'player M(0,0,0) 0
'ref 'beacon1 M(6,0,6) 0
'ref 'beacon2 M(-6,0,6) 0
'ref 'beacon3 M(0,0,9) 0
'ref 'copcar1 M(12,0,-8) 0
'ref 'ambulance1 M(14,0,-3) 0
'ref 'copcar5_swat1 M(-2,0,16) 0
'ref 'copcar5_swat2 M(2,0,16) 0
'ref 'copcar5_swat3 M(-2,0,20) 0
'ref 'copcar5_swat4 M(2,0,20) 0
# unit spawners: label, transform, heading, type, controller, behaviour
'un 'beacon4 M(10,0,3) 0 'beacon 'none '
'un 'beacon5 M(-10,0,3) 0 'beacon 'none '
'un 'armor1 M(0,0,-16) 0 'armor 'guard '
'un 'military1 M(-4,0,-10) 0 'military 'guard '
'un 'military2 M(-2,0,-10) 0 'military 'guard '
'un 'military3 M(0,0,-10) 0 'military 'guard '
'un 'military4 M(2,0,-10) 0 'military 'guard '
'un 'military5 M(4,0,-10) 0 'military 'guard '
'un 'military6 M(0,0,-12) 0 'military 'guard '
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
# trigger zones (the player walks onto them): label, triangle count, triangles
'zone 'trigger1 s2 14 0 3 20 0 3 20 0 -3 14 0 3 20 0 -3 14 0 -3
'zone 'trigger2 s2 14 0 3 20 0 3 20 0 -3 14 0 3 20 0 -3 14 0 -3
'zone 'trigger3 s2 -20 0 3 -14 0 3 -14 0 -3 -20 0 3 -14 0 -3 -20 0 -3
'zone 'trigger4 s2 -20 0 3 -14 0 3 -14 0 -3 -20 0 3 -14 0 -3 -20 0 -3
'zone 'trigger5 s2 -3 0 20 3 0 20 3 0 14 -3 0 20 3 0 14 -3 0 14
'zone 'trigger6 s2 -3 0 -18 3 0 -18 3 0 -24 -3 0 -18 3 0 -24 -3 0 -24
