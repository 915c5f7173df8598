# the square, the sun, the Arc in the middle, the roundabout's four traffic paths
@count
'ground_triomphe M(0,0,0) 150
'light 'light 40 60
'lm_arc M(0,0,0) '1 '1
'curve 'traffic1
'curve 'traffic2
'curve 'traffic3
'curve 'traffic4
