# the square, the sun, the Arc in the middle, the roundabout's four traffic paths, two blocks and
# two bus stops
@count
'ground_triomphe M(0,0,0) 150
'light 'light 40 60
'lm_arc M(0,0,0) '1 '1
'curve 'traffic1
'curve 'traffic2
'curve 'traffic3
'curve 'traffic4
'buildingparis M(-30,0,-40) '1 '1
'buildingparis M(30,0,-40,90) '1 '1
'prop_busstop M(-12,0,-35)
'prop_busstop M(12,0,-35)
