# the park, the sun, a few trees, two blocks and two bus stops
@count
'ground_montsouris M(0,0,0) 150
'light 'light 40 60
'tree_montsouris M(-20,0,20)
'tree_montsouris M(20,0,20)
'tree_montsouris M(-25,0,-15)
'tree_montsouris M(25,0,-15)
'buildingparis M(-30,0,-20) '1 '1
'buildingparis M(30,0,-20,90) '1 '1
'prop_busstop M(-12,0,-15)
'prop_busstop M(12,0,-15)
