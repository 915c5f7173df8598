# the park, the sun, a few trees
@count
'ground_montsouris M(0,0,0) 150
'light 'light 40 60
'tree_montsouris M(-20,0,20)
'tree_montsouris M(20,0,20)
'tree_montsouris M(-25,0,-15)
'tree_montsouris M(25,0,-15)
